/*
 * Receives geofence broadcasts, logs an error for a missing or failed event, and logs entry into
 * or exit from a geofence without taking any other action.
 */
package com.syvito.clients;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvito.helper.LogHelper;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean IS_DEBUG = true;

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Null when the intent carries no geofencing data.
        if ( geofencingEvent == null )
        {
            LogHelper.error ( IS_DEBUG, this, "GeofenceBroadcast", "geofencingEvent == null!!!" );
            return;
        }
        if ( geofencingEvent.hasError() )
        {
            LogHelper.error ( IS_DEBUG, this, "GeofenceBroadcast", "Geofence error: " + geofencingEvent.getErrorCode() );
            return;
        }

        int transition = geofencingEvent.getGeofenceTransition();
        // Only enter and exit are logged; any other transition value is ignored.
        if ( transition == Geofence.GEOFENCE_TRANSITION_ENTER )
        {
            LogHelper.debug ( IS_DEBUG, this, "GeofenceBroadcast", "###### Entered geofence" );
        }
        else if ( transition == Geofence.GEOFENCE_TRANSITION_EXIT )
        {
            LogHelper.debug ( IS_DEBUG, this, "GeofenceBroadcast", "###### Exited geofence" );
        }
    }
}
