/*
 * Registers and removes circular geofences through the platform geofencing client, using one
 * shared instance created on first use. Each request uses the same broadcast PendingIntent, so
 * transitions reach GeofenceBroadcastReceiver, and removeAllGeofences removes everything that was
 * added through it.
 */
package com.syvito.clients;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.syvito.android.DAB;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

public class GeofenceProvider
{

    private static GeofenceProvider instance;
    private Context context;
    private GeofencingClient geofencingClient;

    /**
     * Created on the first call; DAB.instance must already exist because the constructor reads its
     * context.
     */
    public static GeofenceProvider instance()
    {
        if ( instance == null )
        {
            instance = new GeofenceProvider();
        }
        return instance;
    }

    public GeofenceProvider()
    {
        context = DAB.instance.getContext();
        geofencingClient = LocationServices.getGeofencingClient(context);
    }

    /**
     * The same intent and request code 0 produce the same PendingIntent each time, which lets
     * removal match the one used when adding. FLAG_MUTABLE is required from Android 12 because the
     * location service fills the event details into the intent.
     */
    private PendingIntent getGeofencePendingIntent()
    {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }
        else
        {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    public void removeAllGeofences()
    {
        geofencingClient.removeGeofences(getGeofencePendingIntent())
                .addOnSuccessListener(aVoid ->  Log.d("Geofence", "All geofences removed"))
                .addOnFailureListener(e ->  Log.e("Geofence", "Failed to remove geofences", e));
    }

    /**
     * Registers a geofence of radius metres around lat/lng that never expires and reports both
     * entry and exit. The initial ENTER trigger fires at once if the device is already inside, and
     * reusing a requestId replaces the geofence with that id. Below Android M, or without fine
     * location permission, nothing is registered and no error is reported.
     */
    public void addGeofence ( double lat, double lng, float radius, String requestId )
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Geofence geofence = new Geofence.Builder()
                    .setRequestId(requestId)
                    .setCircularRegion(lat, lng, radius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();


            GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofence(geofence)
                    .build();

            PendingIntent pendingIntent = getGeofencePendingIntent();

            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                geofencingClient.addGeofences(request, pendingIntent)
                        .addOnSuccessListener(aVoid ->  Log.d("GeofenceProvider", "Geofence added"))
                        .addOnFailureListener(e -> Log.e("GeofenceProvider", "Error adding geofence", e));
            }
        }
    }
}
