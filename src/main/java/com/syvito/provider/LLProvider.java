/*
 * Location provider built on LocationManager: enable picks the best enabled provider, immediately
 * delivers the last known fix, then subscribes to updates. Each fix is stored in static fields
 * shared by every instance, pushed to LL.setUserLocation and broadcast to weakly held listeners
 * through ProviderHelper.notifyListeners. A static helper also asks the user once for fine
 * location permission.
 */
package com.syvito.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvito.android.DAB;
import com.syvito.common.LL;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class LLProvider implements ProviderHelper.Provider, LocationListener {

	/**
	 * Shared by all instances; WeakReference does not override equals, so registering the same
	 * listener twice stores two entries and it is notified twice.
	 */
	private static HashSet<WeakReference<ProviderHelper.Listener>> listeners = new HashSet<WeakReference<ProviderHelper.Listener>>();
	private static boolean gpsSupported;
	/**
	 * Most recent fix from any instance, null until the first one arrives.
	 */
	private static Location android_location;
	
	public static boolean hasGPS()
	{
		return gpsSupported;
	}
	
	public static Location getLocation()
	{
		return android_location;
	}
	
	@Override
	public String toString() {
		String result = "LLProvider(";
		result += "ll="+android_location;
		result += ")";
		return result;
	}
	
	private boolean is_enabled = false;
	private LocationManager locationManager;
	private String locationProvider = null;

		
	@Override
	public void enable() {
		// Without a context no manager can be obtained, so enable leaves is_enabled false and does
		// nothing.
		if (DAB.context==null) return;
		
		if (is_enabled) return;
		is_enabled = true;
	
		// The manager and best provider are looked up until a best provider is found, and are
		// reused afterwards.
		if (locationManager==null || locationProvider==null)
		{
			// The manager is assigned inside the debug call; if the lookup yields null, is_enabled
			// is reset so a later enable can retry.
			LogHelper.debug(true,this,"LLProvider","locationManager=",locationManager=(LocationManager)DAB.context.getSystemService(Context.LOCATION_SERVICE));
			if (locationManager==null)
			{
				is_enabled = false;
				return;
			}
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.NO_REQUIREMENT);
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
			criteria.setAltitudeRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setBearingRequired(false);
			// Only enabled providers are considered because of the true argument; the result is
			// kept, so the choice is made once per instance and not revisited.
			LogHelper.debug(true, this, "LLProvider.enable", "locationProvider=", locationProvider=locationManager
					.getBestProvider(criteria, true));
		}
		if (locationProvider==null)
		{
			LogHelper.debug(true,this,"LLProvider.enable","NO location provider");
			is_enabled = false;
			return;
		}
		try 
		{
			// Feeding the cached fix through onLocationChanged gives listeners a position before
			// the first live update.
			Location ll = locationManager.getLastKnownLocation(locationProvider);
			if (ll!=null) onLocationChanged(ll);
			LogHelper.marker(true);
			LogHelper.debug(true,this,"LLProvider.enable","last location=",ll);
		}
		catch (Exception ex)
		{
			LogHelper.error(true, this,"LLProvider.enable","unexpected exception=",ex);
		}
		try
		{
			// Updates are requested no more often than every 60000 ms and only after a move of at
			// least 10 metres.
			locationManager.requestLocationUpdates(locationProvider, 60000, 10, this);
		}
		catch (Exception ex)
		{
			LogHelper.error(this, "LLProvider.enable: unexpected exception could not requestLocationUpdates: ", ex);
		}

	}

	@Override
	public void disable() {
		if (!is_enabled) return;
		// is_enabled is cleared before removeUpdates, so a repeated disable returns early.
		is_enabled = false;
		if (locationManager!=null)
			locationManager.removeUpdates(this);
	}
	

	public static void registerListener(ProviderHelper.Listener _listener)
	{
		synchronized (listeners) {
			listeners.add(new WeakReference<ProviderHelper.Listener>(_listener));
		}
	}
	
	public static void unregisterListener(ProviderHelper.Listener _listener)
	{
		synchronized (listeners) {
			Iterator<WeakReference<ProviderHelper.Listener>> it = listeners.iterator();
			while (it.hasNext())
			{
				// Removes every entry that refers to this listener, including duplicates from
				// repeated registration.
				if (it.next().get()==_listener) it.remove();
			}
		}
	}
	

	@Override
	public void notifyListeners() {
		synchronized (listeners) {
			ProviderHelper.notifyListeners(this,listeners);
		}
	}

	@Override
	public void onLocationChanged(Location _alocation) {
		// Posted before the null check, so it runs even for a null location.
		PostHelper.postLocationUpdated(null);
		if (_alocation!=null)
		{
			// Set to true by the first non-null fix from any provider, and never reset afterwards.
			gpsSupported = true;
			android_location = _alocation;
			LL.setUserLocation(new LL(android_location.getLatitude(),android_location.getLongitude()));
			LogHelper.debug(true,this,"LLProvider.onLocationChanged","android_location=",android_location);
			
			System.err.println(this);
			notifyListeners();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		LogHelper.error(this,"LLProvider.onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		LogHelper.error(this,"LLProvider.onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LogHelper.error(this,"LLProvider.onStatusChanged");		
	}


	/**
	 * Process-wide flag: only the first call can show the request, even when that request is later
	 * denied.
	 */
	static boolean is_requested = false;
	public static void requestAccessToLocation(Activity _activity) {
		if (is_requested==true) return;
		is_requested = true;

		if (ContextCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED)
			return;
		// Request code 0; the result arrives in the activity's onRequestPermissionsResult.
		ActivityCompat.requestPermissions(_activity,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				0);
	}
}
