/*
 * Sends geofencing intents straight to GeofenceBroadcastReceiver under Robolectric and checks what
 * the receiver writes to standard error. deliver() swaps System.err for an in-memory stream,
 * broadcasts, lets the main looper settle so the receiver runs, then restores the stream and
 * returns the captured text. The test covers an entry, an exit, an error code and an intent with
 * no geofencing extras.
 */
package com.syvito.clients;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.syvito.StartApp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The geofencing service's broadcasts reach the app's receiver, which notes each crossing or error. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest
{
	/** Delivers an intent from the geofencing service to the receiver the manifest names; returns what it logged. */
	static String deliver(Intent _event) throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer before it is read.
		System.setErr(new PrintStream(log, true));
		try
		{
			app.sendBroadcast(_event.setClass(app, GeofenceBroadcastReceiver.class));
			StartApp.settle();
		}
		finally
		{
			// Restored in finally, so a failing broadcast cannot leave System.err redirected for
			// later tests.
			System.setErr(err);
		}
		return log.toString();
	}

	@Test
	public void crossingsAndErrorsAreNoted() throws Exception
	{
		assertTrue(deliver(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)).contains("Entered geofence"));
		assertTrue(deliver(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)).contains("Exited geofence"));
		String error = deliver(new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 1000));
		assertTrue(error.contains("Geofence error: 1000"));
		// An intent with neither extra gives the receiver no geofencing event, and it reports that
		// case with this message.
		assertTrue(deliver(new Intent()).contains("geofencingEvent == null"));
	}
}
