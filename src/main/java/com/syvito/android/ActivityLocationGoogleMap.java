/*
 * Shows one location on a Google map inside a tab. onCreate takes the location from the current
 * AbstractTab and inflates the layout, but returns before setContentView if either the tab or its
 * location is missing. Each onResume asks the layout's MapFragment for its map asynchronously, and
 * onMapReady then places the camera. An accurate position gets a zoom-15 camera and one titled
 * marker; a missing or inaccurate one gets a zoom-13 camera on the centre of the app's default
 * box.
 */
package com.syvito.android;

import android.os.Bundle;
import android.view.View;

import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityLocationGoogleMap extends AbstractProviderActivity implements OnMapReadyCallback {
	/**
	 * Set once in onCreate from the current tab; every later step checks it for null rather than
	 * assuming onCreate got that far.
	 */
	Location location;
	AbstractTab tab;
	private String url;
	
	public View uiView;

	/**
	 * Holds the map handed to onMapReady; it stays null until the first callback arrives.
	 */
	public GoogleMap uiGoogleMap;
	
	/* event handlers ********************************************************/		

	@Override
	public void onCreate(Bundle _bundle) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(_bundle);
		
		AbstractTab.commonActivityIntentSetup(this, this.getIntent());
		
		try {
			tab = AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
		} catch (ClassCastException e) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);
			return;
		}

		location = tab.getLocation();
		if (location == null) {
			LogHelper.error(true, this, "onCreate", "this.location == null: this should never happen");
			return;
		}
		
		setContentView(R.layout.location_google_map);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

		PostHelper.onCreate(this);
	}
	
	@Override
	protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");
		
		// This runs on every resume, so the map is requested again and onMapReady can fire more
		// than once for one activity.
		this._configureData();
		this._configureUI();
		
		super.onResume();
	}
	
	@Override 
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		System.gc();
		super.onDestroy();
		
		PostHelper.onDestroy(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}
	
	
	/* initialization code ***************************************************/
	
	protected boolean isOK() {
		// Reports false only when onCreate found no location.
		if (location == null) { LogHelper.error(true, this, "isOK", "location == null"); return false; }
		return true;
	}
	
	protected void _configureData() {
	}
	
	/**
	 * Returns without touching the map when location is null; otherwise the MapFragment with id
	 * uiMapView later delivers its map to onMapReady on this activity.
	 */
	protected void _configureUI() {
		LogHelper.debug(true, this, "_configureUI");
		if (this.location == null) {
			LogHelper.error(true, this,  "_configureUI", "unexpected lineLocation=null");
			return;
		}

		((MapFragment)this.getFragmentManager().findFragmentById(R.id.uiMapView)).getMapAsync(this);
	}
	
	@Override
	public void onMapReady(GoogleMap _googleMap) {
		this.uiGoogleMap = _googleMap;
		LogHelper.debug(true, this, "onMapReady");
		if (this.location == null || this.location.isInaccurate()) {
			// no usable position: center on the app's default area
			LLBox box = App.instanceApp.defaultBox();
			// This is the midpoint of the box: latitudes 40.0 and 42.0 give 41.0, and longitude is
			// averaged the same way.
			LatLng ll = new LatLng(
					(box.latitude_max + box.latitude_min) / 2.0,
					(box.longitude_max + box.longitude_min) / 2.0);
			this.uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
		} else {
			LL ll = this.location.getLL();
			LatLng position = new LatLng(ll.latitude, ll.longitude);
			this.uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
			// Clearing first keeps repeated onMapReady calls from stacking duplicate markers; the
			// fallback branch above neither clears nor adds a marker.
			this.uiGoogleMap.clear();
			this.uiGoogleMap.addMarker(new MarkerOptions().position(new LatLng(ll.latitude,ll.longitude)).title(this.location.getTitle()));
		}
	}
	
}
