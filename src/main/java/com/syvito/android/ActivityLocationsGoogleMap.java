/*
 * Shows all of the current tab's locations on one Google map and lets the user open any of them.
 * Each onResume requests the map from the layout's MapFragment. onMapReady clears the map, adds a
 * marker tagged with its Location for each accurate location, and fits the camera to their bounds,
 * or falls back to the app's default box when none qualify. Tapping a marker opens a dialog whose
 * View button stores that location on the tab and starts a detail activity chosen by App's isBF,
 * isFK and isRT checks.
 */
package com.syvito.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.syvito.clients.ActivityBFDetail;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityLocationsGoogleMap extends AbstractProviderActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
	/**
	 * Set in onCreate; the marker dialog's View button writes the chosen location into it.
	 */
	AbstractTab tab;
	private String url;
	
	public View uiView;

	/**
	 * Holds the map delivered to onMapReady; the onMapLoaded callback reads it through the outer
	 * instance.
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
		
		// This runs on every resume, so the map is requested again and the markers are rebuilt
		// from the tab's current locations.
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
		return true;
	}
	
	protected void _configureData() {
	}
	
	protected void _configureUI() {
		LogHelper.debug(true, this, "_configureUI");
		((MapFragment)this.getFragmentManager().findFragmentById(R.id.uiMapView)).getMapAsync(this);
	}
	
	@Override
	public void onMapReady(GoogleMap _googleMap) {
		LogHelper.debug(true, this, "onMapReady");
		this.uiGoogleMap = _googleMap;
		// Clearing first removes markers left by any earlier onMapReady, since each resume repeats
		// this callback.
		this.uiGoogleMap.clear();
		this.uiGoogleMap.setOnMarkerClickListener(this);
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		int numPoints = 0;
		AbstractTab abstractTab = AbstractTab.getCurrentTab();
		for (Location location : abstractTab.getLocations()) {
			// Inaccurate locations get neither a marker nor a place in the bounds.
			if (location.isInaccurate()) {
				continue;
			}
			LL ll = location.getLL();
			LatLng position = new LatLng(ll.latitude, ll.longitude);
			boundsBuilder.include(position);
			Marker marker = this.uiGoogleMap.addMarker(
				new MarkerOptions()
					.position(position)
					.title(location.getTitle())
			);
			// The tag carries the Location itself, so onMarkerClick can read it back without a
			// lookup.
			marker.setTag(location);
			numPoints++;
		}
		// With no accurate points the bounds builder is never built, and the camera goes to the
		// default box centre at zoom 9; for example, longitudes -10.0 and -6.0 average to -8.0.
		if (numPoints == 0) {
			// nothing to show: center on the app's default area
			LLBox box = App.instanceApp.defaultBox();
			LatLng ll = new LatLng(
				(box.latitude_max + box.latitude_min) / 2.0,
				(box.longitude_max + box.longitude_min) / 2.0
			);
			this.uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 9));
		} else {
			// newLatLngBounds with 20 pixels of padding needs the map's size, so the camera move
			// waits for onMapLoaded instead of running now.
			final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 20);
			this.uiGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					ActivityLocationsGoogleMap.this.uiGoogleMap.moveCamera(update);
				}
			});
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker _marker) {
		// Every marker added in onMapReady carries a Location tag, and this cast relies on it.
		final Location location = (Location) _marker.getTag();
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap) location.getIconBitmap()));
		alertDialog.setTitle(location.getTitle());
		alertDialog.setMessage(StringHelper.unnulled(location.getSummary()));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		// The second button stores the chosen location on the tab, then starts a detail screen:
		// ActivityBFDetail when isBF is true, otherwise ActivityFKDetail, ActivityRTDetail or
		// ActivityLocationTab according to the isFK and isRT checks.
		alertDialog.setButton2("View", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				tab.setLocation(location);
				Intent intent = new Intent();  
				if (App.instanceApp.isBF()) {
					intent.setClass(ActivityLocationsGoogleMap.this, ActivityBFDetail.class);					
				} else {
					if (App.instanceApp.isFK()) {
						intent.setClass(ActivityLocationsGoogleMap.this, ActivityFKDetail.class);
					} else if (App.instanceApp.isRT()) {
						intent.setClass(ActivityLocationsGoogleMap.this, ActivityRTDetail.class);
					} else {
						intent.setClass(ActivityLocationsGoogleMap.this, ActivityLocationTab.class);
					}
				}
				startActivity(intent);
			}
		});
		alertDialog.show();
		// Returning false lets the map also run its default marker behaviour, centring on the
		// marker and showing its title window.
		return false;
	}
	
}
