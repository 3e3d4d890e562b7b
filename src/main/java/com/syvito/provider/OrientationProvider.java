/*
 * Tracks device rotation in degrees through an OrientationEventListener and classifies it into
 * four rotation quadrants. The angle is a static field shared by all instances, updated on each
 * sensor callback, which then notifies weakly held listeners through
 * ProviderHelper.notifyListeners. Instances are enabled and disabled by ProviderHelper.
 */
package com.syvito.provider;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.syvito.android.DAB;
import com.syvito.helper.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class OrientationProvider implements ProviderHelper.Provider {

	private static HashSet<WeakReference<ProviderHelper.Listener>> listeners = new HashSet<WeakReference<ProviderHelper.Listener>>();
	private static int orientationDegrees;
	
	/**
	 * @return device orientation in degrees, 0-359
	 */
	public static int getOrientation()
	{
		return orientationDegrees;
	}
	/**
	 * @return 0=portrait,1=landscape,2=portrait_rev 3=landscape_rev
	 */
	public static int getRotation()
	{
		// Quadrant boundaries: 0 to 45 gives 0, 46 to 135 gives 1, 136 to 215 gives 2, 216 to 315
		// gives 3, and 316 to 359 wraps back to 0; for example 100 gives 1 and 330 gives 0.
		if (orientationDegrees<=45) return 0;
		if (orientationDegrees<=135) return 1;
		if (orientationDegrees<=215) return 2;
		if (orientationDegrees<=315) return 3;
		return 0;
	}
	
	public static boolean isPortrait()
	{
		int rotation = getRotation();
		return rotation==0 || rotation==2;
	}

	public static boolean isLandscape()
	{
		int rotation = getRotation();
		return rotation==1 || rotation==3;
	}

	private OrientationEventListener orientationListener = null;
	
	@Override
	public String toString() {
		String result = "OrientationProvider(";
		if (isLandscape())
			result += "landscape";
		else
			result += "portrait";
		result += ";orientation="+orientationDegrees;
		result += ")";
		return result;
	}

	@Override
	public void enable() {
		if (DAB.context==null) return;
		if (orientationListener==null)
		{
			// Created on the first enable with a context and reused afterwards; enable and disable
			// only toggle it.
			orientationListener = new OrientationEventListener(DAB.context,SensorManager.SENSOR_DELAY_NORMAL)
			{
				@Override
				public void onOrientationChanged(int _orientation) {
					// Negative input is shifted by 360; OrientationEventListener reports
					// ORIENTATION_UNKNOWN (-1) when the device lies flat, which becomes 359 and is
					// classified as rotation 0.
					orientationDegrees = _orientation<0?_orientation+360:_orientation;

					if (ProviderHelper.IS_DEBUG) System.err.println(OrientationProvider.this);
					notifyListeners();
				}
			};
		}
		// On devices without a usable sensor the listener is never enabled, so the angle keeps its
		// last value, initially 0.
		if (orientationListener.canDetectOrientation())
			orientationListener.enable();
		else
			LogHelper.error(true,this,"cannot detect orientation changes");
	}

	@Override
	public void disable() {
		if (orientationListener==null) return;
		orientationListener.disable();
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
			while (it.hasNext()) {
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

}
