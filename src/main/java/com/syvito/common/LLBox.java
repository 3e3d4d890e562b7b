/*
 * Grows a latitude/longitude bounding box one point at a time and reports its center and spans,
 * either in degrees or scaled by 1e6 to int, optionally multiplied by a fudge factor.
 */
package com.syvito.common;

public class LLBox {
	
	/**
	 * False until the first valid point is added; before that all bounds are 0 and the getters
	 * describe a box at 0,0.
	 */
	public boolean isValid = false;
	
	public double latitude_min;
	public double latitude_max;
	public double longitude_min;
	public double longitude_max;
	
	public void addLL(LL _ll) {
		// Points at exactly 0,0 count as invalid in LL, so they are skipped and never stretch the
		// box.
		if (!_ll.isValid())
			return;
		if (this.isValid) {
			this.latitude_min = Math.min(_ll.latitude,this.latitude_min);
			this.latitude_max = Math.max(_ll.latitude,this.latitude_max);
			this.longitude_min = Math.min(_ll.longitude,this.longitude_min);
			this.longitude_max = Math.max(_ll.longitude,this.longitude_max);
		} else {
			// The first point seeds all four bounds, so later min/max comparisons start from real
			// values instead of 0.
			this.latitude_min = _ll.latitude;
			this.latitude_max = _ll.latitude;
			this.longitude_min = _ll.longitude;
			this.longitude_max = _ll.longitude;
			this.isValid = true;
		}
	}
	
	public boolean isValid() {
		return this.isValid;
	}
	
	public boolean isPoint() {
		return (this.latitude_max==this.latitude_min&&this.longitude_max==this.longitude_min);
	}
	
	public LL getCenter() {
		return new LL(
				(latitude_max+latitude_min)/2.0,
				(longitude_max+longitude_min)/2.0);
	}
	
	public double getLatitudeSpan() {
		return Math.abs(this.latitude_max-this.latitude_min);
	}
	
	public double getLongitudeSpan() {
		return Math.abs(this.longitude_max-this.longitude_min);
	}
	
	public double getLatitudeSpan(double fudge) {
		return Math.abs(this.latitude_max-this.latitude_min)*fudge;
	}
	
	public double getLongitudeSpan(double fudge) {
		return Math.abs(this.longitude_max-this.longitude_min)*fudge;
	}
	
	public int getLatitudeSpanE6() {
		return (int)(Math.abs(this.latitude_max-this.latitude_min)*1e6);
	}
	
	public int getLongitudeSpanE6() {
		return (int)(Math.abs(this.longitude_max-this.longitude_min)*1e6);
	}	
	
	public int getLatitudeSpanE6(double fudge) {
		// Example: a span of 0.25 degrees with fudge 1.5 gives (int)(0.25*1e6*1.5) = 375000; the
		// cast truncates toward zero.
		return (int)(Math.abs(this.latitude_max-this.latitude_min)*1e6*fudge);
	}
	
	public int getLongitudeSpanE6(double fudge) {
		return (int)(Math.abs(this.longitude_max-this.longitude_min)*1e6*fudge);
	}		
	
	@Override public String toString() {
		return "LLBox("+latitude_min+","+longitude_min+";"+latitude_max+","+longitude_max+")";
	}

}
