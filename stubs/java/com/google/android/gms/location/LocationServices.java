// A plain stand-in for the Google Play services location library (play-services-location), which
// this machine can't have: hands out the device's one geofencing service.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private static final GeofencingClient geofencingClient = new GeofencingClient();

    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return geofencingClient;
    }
}
