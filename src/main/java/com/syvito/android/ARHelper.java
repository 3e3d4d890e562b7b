/*
 * Decides whether the augmented-reality view can be offered: isARAvailable runs a chain of checks
 * on the current tab, the app setting, GPS support and distance, and returns false at the first
 * check that fails.
 */
package com.syvito.android;

import android.view.Surface;

import com.syvito.common.Location;
import com.syvito.provider.OrientationProvider;

public class ARHelper {

	public static boolean isARAvailable() {
		AbstractTab tab = AbstractTab.getCurrentTab();
		if(tab == null) {
			return false;
		}
		if(tab.isSearch()) {
			return false;
		}
		if(!App.instanceApp.augmentedRealityEnabled()) {
			return false;
		}
		if(!DABLL.isGPSSupported()) {
			return false;
		}
		if(!isLocationsInRangeForAR()) {
			return false;
		}
		return true;
	}
	
	/**
	 * True only for ROTATION_270; ROTATION_90 and both portrait rotations count as invalid.
	 */
	public static boolean isValidLandscape() {
		int rotation = OrientationProvider.getRotation();
		boolean isLandscape = (rotation == Surface.ROTATION_270);
		return isLandscape;
	}
	
	/**
	 * Returns true as soon as any location of the current tab is within getArRangeMax; a tab with
	 * no locations gives false.
	 */
	public static boolean isLocationsInRangeForAR() {
		AbstractTab tab = AbstractTab.getCurrentTab();
		if(tab == null) {
			return false;
		}
		for(Location loc : tab.getLocations()) {
			if(DABLL.getDistanceToLocation(loc) <= App.instanceApp.getArRangeMax()) {
				return true;
			}
		}		
		return false;
	}

}
