// A plain stand-in for the Google Play services location library (play-services-location), which
// this machine can't have: the geofence transition, or the error, that an intent from the
// geofencing service carries. The extras are this stand-in's own: EXTRA_TRANSITION holds the
// transition type and EXTRA_ERROR_CODE an error code.
package com.google.android.gms.location;

import android.content.Intent;

public final class GeofencingEvent {
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.TRANSITION";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.ERROR_CODE";

    private final int transition;
    private final int errorCode;

    private GeofencingEvent(int transition, int errorCode) {
        this.transition = transition;
        this.errorCode = errorCode;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_TRANSITION) && !intent.hasExtra(EXTRA_ERROR_CODE)) {
            return null;
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), intent.getIntExtra(EXTRA_ERROR_CODE, -1));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
