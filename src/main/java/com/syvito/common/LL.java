package com.syvito.common;

import com.syvito.helper.NumberHelper;

/**
 * Latitude and longitude in degrees. (0,0) counts as "no location" throughout.
 */
public class LL {
	
	/**
	 * One user location shared by the whole process. Nothing synchronizes access to it.
	 */
	private static LL userLocation = null;
	
	public double latitude;
	public double longitude;
	
	public LL(double _latitude, double _longitude) {
		latitude = _latitude;
		longitude = _longitude;
	}
	
	public LL(LL _other) {
		latitude = _other.latitude;
		longitude = _other.longitude;
	}
	
	public LL(String _latitude, String _longitude) {
		latitude = NumberHelper.parseDouble(_latitude);
		longitude = NumberHelper.parseDouble(_longitude);
	}
	
	/**
	 * Unboxing means a null argument throws NullPointerException.
	 */
	public LL(Double _latitude, Double _longitude) {
		latitude = _latitude;
		longitude = _longitude;
	}
	
	/**
	 * Works component by component. (10,20) and (15,5) give (10,5), a corner that may match
	 * neither input. A null input returns the other input.
	 */
	public static LL min(LL _current, LL _next) {
		if (_current==null)
			return _next;
		if (_next==null)
			return _current;
		LL ll = new LL(_current);
		ll.latitude = Math.min(_current.latitude,_next.latitude);
		ll.longitude = Math.min(_current.longitude,_next.longitude);
		return ll;
	}
	
	public static LL max(LL _current, LL _next) {
		if (_current==null)
			return _next;
		if (_next==null)
			return _current;
		LL ll = new LL(_current);
		ll.latitude = Math.max(_current.latitude,_next.latitude);
		ll.longitude = Math.max(_current.longitude,_next.longitude);
		return ll;
	}

	public static LL center(LL _a, LL _b) {
		// With a null input the result is (0,0), which isValid() reports as invalid.
		if (_a==null||_b==null)
			return new LL(0,0);
		LL ll = new LL(_a);
		// There is no wrap at ±180: longitudes 179 and -179 average to 0.
		ll.latitude = (_a.latitude+_b.latitude)/2.0;
		ll.longitude = (_a.longitude+_b.longitude)/2.0;
		return ll;
	}
	
	public static LL span(LL _a, LL _b) {
		if (_a==null||_b==null)
			return new LL(0,0);
		LL ll = new LL(_a);
		ll.latitude = Math.abs(_a.latitude-_b.latitude);
		ll.longitude = Math.abs(_a.longitude-_b.longitude);
		return ll;		
	}
	
	public int getLatitudeE6() {
		// 51.5 gives 51500000. The int cast truncates toward zero.
		return (int)(this.latitude*1E6);
	}

	public int getLongitudeE6() {
		return (int)(this.longitude*1E6);
	}	
	
	public boolean isValid() {
		// A real point at exactly 0,0 is treated as missing.
		return (this.latitude!=0||this.longitude!=0);
	}
	
	/**
	 * compute distance between two LL points in meters (haversine formula)
     * @param ll_end: end of segment
     * @return distance in meters; -1 if either point is not valid
     */
	public double computeDistance(LL ll_end) {
		
		// precondition: if the other point isn't safe and valid, return -1
		if (ll_end==null)
			return -1;
		
		// precondition: if this point or the endpoint fail validity checks, just toss it
		if (!this.isValid()||!ll_end.isValid())
			return -1;
		
		// Step 1. Convert lat/lng to Radian
		double lat1 = Math.toRadians(this.latitude);
		double lng1 = Math.toRadians(this.longitude);
		double lat2 = Math.toRadians(ll_end.latitude);
		double lng2 = Math.toRadians(ll_end.longitude);
		
		// Step 2. Compute distance on a sphere of the Earth's mean radius (meters)
		double dLat = (lat2 - lat1) / 2.0;
		double dLng = (lng2 - lng1) / 2.0;
		double a = Math.sin(dLat) * Math.sin(dLat)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng) * Math.sin(dLng);
		// Points one degree of latitude apart come out as about 111195 m.
		return Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6.371E06;
	}
	
	public static double computeDistanceBetween(LL ll_start, LL ll_end) {
		if ((ll_end!=null&&ll_end.isValid())&&(ll_start!=null&&ll_start.isValid()))
			return ll_start.computeDistance(ll_end);
		return -1;
	}
	
	public static void setUserLocation(LL _userLocation) {
		userLocation = _userLocation;
	}
	
	public static LL getUserLocation() {
		return userLocation;
	}
	
	public static boolean hasUserLL() {
		return userLocation!=null&&userLocation.isValid();
	}
	
	@Override public String toString() {
		return String.format("%f,%f",this.latitude,this.longitude);
	}
	
}
