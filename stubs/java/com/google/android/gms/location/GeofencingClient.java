// A plain stand-in for the Google Play services location library (play-services-location), which
// this machine can't have: the device's geofencing service. It keeps each geofence added, with
// the PendingIntent that a transition would be sent to, until it is removed; a new geofence
// replaces one with the same request id. getGeofences is not in the real library; it lets a test
// see what is registered.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private final Map<Geofence, PendingIntent> geofences = new LinkedHashMap<>();

    GeofencingClient() {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            geofences.keySet().removeIf(old -> old.getRequestId().equals(geofence.getRequestId()));
            geofences.put(geofence, pendingIntent);
        }
        return new Task<>(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        geofences.values().removeIf(pendingIntent::equals);
        return new Task<>(null);
    }

    public List<Geofence> getGeofences() {
        return new ArrayList<>(geofences.keySet());
    }
}
