/*
 * Computes a compass heading from accelerometer and magnetic field readings and stores it in a
 * static field shared by all instances. Each sensor callback stores the latest reading by type;
 * only accelerometer events trigger a recompute, which then notifies weakly held listeners through
 * ProviderHelper.notifyListeners. enable and disable register and unregister all three sensor
 * listeners together.
 */
package com.syvito.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.syvito.android.DAB;
import com.syvito.helper.NumberHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class SpacialProvider implements ProviderHelper.Provider, SensorEventListener {

	private static HashSet<WeakReference<ProviderHelper.Listener>> listeners = new HashSet<WeakReference<ProviderHelper.Listener>>();
	/**
	 * Last computed heading in degrees; it stays 0 until the first recompute.
	 */
	private static float direction;

	public static float getCompassDegrees()
	{
		return direction;
	}
	
	@Override
	public String toString() {
		String result = "SpacialProvider(";
		result += "direction="+direction;
		result += ")";
		return result;
	}
	
	private boolean is_enabled = false;
	private SensorManager sensorManager;
	/**
	 * Latest reading per sensor type, null until that sensor has reported once.
	 */
	float[] v_accelerometer = null;
	float[] v_magnetic = null;
	float[] v_orientation = null;
	
	@Override
	public void enable() {
		// Only the first enable registers; the three sensor registrations below happen once per
		// enabled period.
		if (is_enabled) return;
		if (DAB.context==null) return;
		is_enabled= true;
		
		if (sensorManager==null)
		{
			sensorManager = (SensorManager)DAB.context.getSystemService(Context.SENSOR_SERVICE);
		}
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),sensorManager.SENSOR_DELAY_NORMAL);
		// The accelerometer uses the faster game rate because its events are the ones that drive
		// recomputing.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void disable() {
		if (!is_enabled) return;
		is_enabled = false;
		if (sensorManager==null) return;
		sensorManager.unregisterListener(this);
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
				if (it.next().get() == _listener) it.remove();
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
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		switch(type){
			case Sensor.TYPE_ACCELEROMETER:
				// Copied, so that later sensor events cannot overwrite a stored reading.
				v_accelerometer = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				v_magnetic = event.values.clone();
				break;
			case Sensor.TYPE_ORIENTATION:
				v_orientation = event.values.clone();
				break;
		}
		// the direction is only recomputed on accelerometer updates
		if (type!=Sensor.TYPE_ACCELEROMETER) return;
		
		// Requires all three readings, orientation included, to have arrived at least once before
		// any heading is produced.
		if(v_orientation != null && v_magnetic != null && v_accelerometer!=null){
			float[] rotMatrix = new float[16];
			
			// A 16-element array makes getRotationMatrix fill a 4x4 matrix; the inclination matrix
			// passed second is not used.
			SensorManager.getRotationMatrix( rotMatrix, new float[16], v_accelerometer, v_magnetic);
			SensorManager.remapCoordinateSystem(rotMatrix,SensorManager.AXIS_X, SensorManager.AXIS_Z, rotMatrix);
			
			float[] values = new float[3];
			SensorManager.getOrientation(rotMatrix, values);
			// values[0] is the azimuth in radians from getOrientation; it is converted to degrees
			// and passed through NumberHelper.normalize360.
			direction = NumberHelper.normalize360((float)(Math.toDegrees(values[0])));
			if (ProviderHelper.IS_DEBUG) System.err.println(SpacialProvider.this);
			notifyListeners();
		}
	}

}
