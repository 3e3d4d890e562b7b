package com.syvito.ar;

import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.syvito.android.DAB;
import com.syvito.android.DABLL;

/**
 * A view anchored to a geographic location, positioned by ARLayout.
 */
public class ARSphericalView extends View implements Comparable<ARSphericalView> {
	public static float currentAltitude;

	/**
	 * location
	 */
	public volatile Location location;
	/**
	 * degrees from north
	 */
	public volatile float azimuth;
	/**
	 * distance from user
	 */
	public volatile float distance;
	/**
	 * angle to the location from the user
	 */
	public volatile float inclination = -1;
	/**
	 * Toggles which views are visible
	 */
	public volatile boolean visible = false;

	// used only by layout code
	public volatile int x;
	public volatile int y;

	protected int bucket_x;
	protected int bucket_y;

	/**
	 * Constructor with only a Location.
	 * 
	 * @param _location
	 */
	public ARSphericalView(Location _location) {
		super(DAB.context);
		this.location = _location;
		recompute();
	}

	/**
	 * Recomputes azimuth, distance and inclination from the last known location.
	 */
	public void recompute() {
		Location currLocation = DABLL.instance.getlastKnownLocation();
		if(currLocation == null) return;
		// May be negative; ARLayout shifts it into 0..360.
		this.azimuth = currLocation.bearingTo(this.location);
		this.distance = currLocation.distanceTo(this.location);
		boolean below = false;
		if (currLocation.hasAltitude() && this.location.hasAltitude()) {
			double h;
			if(this.location.getAltitude() > currLocation.getAltitude()) {
				h = (double)(this.location.getAltitude() - currLocation.getAltitude());
			} else {
				h = (double)(currLocation.getAltitude() - this.location.getAltitude());
				below = true;
			}
			// Radians, negated when the target is lower. Equal altitudes give 0; zero distance
			// with equal altitudes gives NaN.
			inclination = (float) Math.atan(h/(double)(distance));
			if(below)
			inclination *= -1; // below location
		}
	}

	/*
	 * Sorts by distance, farthest first.
	 */
	@Override
	public int compareTo(ARSphericalView another) {
		// The distances are compared directly, so views under 1 m apart still order, e.g. 120.9
		// comes before 120.4.
		return Float.compare(another.distance, distance);
	}

	/**
	 * Review onTouch event, and emulate onClick, so that we can get two
	 * listener events going
	 * 
	 * @param event
	 */
	public boolean onDown(MotionEvent event) {
		// Always false, so ARLayout.onDown reports a click only for subclasses that override this.
		return false;
	}
}
