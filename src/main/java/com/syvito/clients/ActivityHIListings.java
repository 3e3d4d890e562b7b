/*
 * Shows the locations of one theme, chosen by a GUID from the launching intent, as a sorted list
 * and as markers on a Google Map. onCreate picks the layout: the HIE app and narrow screens get a
 * single-pane layout where the mode buttons toggle between list and map, while wide landscape gets
 * a layout where isMapMode is true and the map is shown beside the list. _configureData loads the
 * theme and its LocationDB rows, then _configureUI binds them to the list adapter. onMapReady
 * stores the map, and position_map places markers at most once per resume, guarded by
 * position_once. Tapping a marker opens a dialog that can open that listing.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIListings extends AbstractActivityHIDrawerBasic implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnTouchListener {

	/**
	 * Theme GUID read from the IKEY_THEME_GUID intent extra; while it is null, isOK reports false.
	 */
	public String guid;
	Theme theme;
	/**
	 * Only the LocationDB entries of the theme, sorted, backing the list; position_map checks it
	 * for emptiness but draws markers from the theme's full location set.
	 */
	List<LocationDB> locations;

	/**
	 * True only for the wide landscape layout, where switchMode leaves visibility alone and always
	 * schedules map positioning.
	 */
	private boolean isMapMode=false;

	/**
	 * Set by the first position_map call that places markers and cleared in onResume, so markers
	 * are redrawn on each resume.
	 */
	boolean position_once = false;
	static boolean isAudioTours = false;

	private ITTAdapter listViewAdapter;

	@Override
	public void onCreate(final Bundle _bundle) {

		// ensure that these are here
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_bundle);

		AbstractTab.commonActivityIntentSetup(this, getIntent());

		// The HIE app always gets the single-pane layout, whatever the screen shape.
		if (App.instanceApp.isHIE()) {
			this.setContentView(R.layout.hi_wrapper_list_320);
		}
		else {
			if (HIHelper.isWideLandscape(this)) {
				this.setContentView(R.layout.hi_wrapper_list_map);
				isMapMode = true;
			} else {
				this.setContentView(R.layout.hi_wrapper_list_320);
			}
		}

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		this._configureData();
		this._configureUI();

		this._configureDrawerData();
		this._configureDrawerUI();

		// The map arrives later through onMapReady; until then uiGoogleMap is null and
		// position_map returns at once.
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.uiMapView);
		mapFragment.getMapAsync(this);

		// onTouch returns true, so these labels swallow every touch and only the image buttons
		// switch mode.
		if(uiModeMapTextView!=null) uiModeMapTextView.setOnTouchListener(this);
		if(uiModeListTextView!=null) uiModeListTextView.setOnTouchListener(this);

		// Restored after the UI is configured so saved view state overrides the defaults set
		// above.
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
		super.onResume();

		// Clearing the flag before switching lets the delayed position_map redraw markers in the
		// wide layout.
		position_once = false;
		this.switchMode(uiModeListImageButton);

	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		System.gc();
		super.onDestroy();

		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(final Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	@Override
	protected boolean isOK() {
		// guid may be null while theme is not only if the GUID lookup finds a theme for null;
		// locations is only built once a theme is found.
		if (guid == null) {
			LogHelper.error(true, this, "isOK", "guid == null");
			return false;
		}
		if (theme == null) {
			LogHelper.error(true, this, "isOK", "theme == null");
			return false;
		}
		if (locations == null) {
			LogHelper.error(true, this, "isOK", "locations == null");
			return false;
		}
		return true;
	}

	public void uiListView_onItemClick(final ListView _listView, final Object _item) {
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

		if (!(_item instanceof Location)) {
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
			return;
		}

		// The false flag is passed through unchanged; HIHelper decides what it means.
		HIHelper.goListing(this, (Location) _item, false);
	}

	public ImageButton uiModeMapImageButton;
	public TextView uiModeMapTextView;
	public ImageButton uiModeListImageButton;
	public TextView uiModeListTextView;
	public ListView uiListView;
	public RelativeLayout uiMapViewContainer;
	public MapFragment mapFragment;
	public GoogleMap uiGoogleMap;

	// NAV
	public TextView uiNavTitle;
	public View uiNavView;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;

	// others
	public View uiView;

	/**
	 * In the single-pane layout, tapping the map button shows the map container, hides the list,
	 * selects the map button, colours the map label white and the list label dark grey, then
	 * schedules positioning; tapping the list button does the reverse and schedules nothing. In
	 * the wide layout only the positioning step runs.
	 */
	private void switchMode(final ImageButton _toModeImageButton) {

		// in the combined list/map layout the map is always shown
		boolean position_map = true;

		final boolean isButtonMapMode = (_toModeImageButton == uiModeMapImageButton);

		if (!isMapMode) {
			UIHelper.makeVisible(this.uiMapViewContainer, isButtonMapMode);
			UIHelper.makeVisible(this.uiListView, !isButtonMapMode);

			if (this.uiModeMapImageButton != null) {
				this.uiModeMapImageButton.setSelected(isButtonMapMode);
			}
			if (this.uiModeListImageButton != null) {
				this.uiModeListImageButton.setSelected(!isButtonMapMode);
			}

			if (this.uiModeMapTextView != null) {
				this.uiModeMapTextView.setTextColor(!isButtonMapMode ? HIHelper.colorDarkGreyBars2019() : Color.WHITE);
			}
			if (this.uiModeListTextView != null) {
				this.uiModeListTextView.setTextColor(isButtonMapMode ? HIHelper.colorDarkGreyBars2019() : Color.WHITE);
			}

			position_map = isButtonMapMode;
		}

		if (position_map) {
			// The 500 ms delay gives a just-shown map container time to be laid out, which
			// newLatLngBounds with only padding needs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					position_map();
				}
			}, 500);
		}
	}

	public void uiModeListImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiModeListImageButton_onClick", "called");
		this.switchMode(_button);
	}
	public void uiModeMapImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiModeMapImageButton_onClick", "called");
		this.switchMode(_button);
	}

	protected void _configureData() {
		this.guid = this.getIntent().getStringExtra("IKEY_THEME_GUID");
		if (this.guid == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "IKEY_THEME_GUID=", this.guid);
		}

		this.theme = HIHelper.getThemeByGUID(this.guid);
		if (this.theme == null) {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME");
			return;
		}

		DAB.analyticsTrackTheme(this.theme);

		this.locations = new ArrayList<LocationDB>();
		// Entries that are not LocationDB are dropped from the list but still get markers in
		// position_map.
		for(Location location_ : HIHelper.getLocationsForTheme(this.theme)) {
			if (!(location_ instanceof LocationDB)) {
				continue;
			}
			this.locations.add((LocationDB) location_);
		}
		LocationHelper.sortSortTitle(this.locations);

	}

	protected void _configureUI() {
		HIHelper.setupBackgroundView(this, this.uiView);

		if (this.uiListView == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}

		if (this.locations == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
			return;
		}

		if (this.theme == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
			return;
		}

		this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, this.locations, null);

		// List rows show the icon but no summary or distance, without styling.
		final StandardGraphics sd = new StandardGraphics();
		sd.setIconHidden(false);
		sd.setSummaryHidden(true);
		sd.setDistanceHidden(true);
		sd.setStyled(false);
		this.listViewAdapter.setStandardGraphics(sd);

		final HIHolder holder = new HIHolder();
		// Theme-derived icon used for rows whose item has none of its own.
		holder.setDefaultIcon(HIHelper.iconForItem(this.theme));
		this.listViewAdapter.setStandardHolder(holder);
		this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));

		this.uiListView.setAdapter(this.listViewAdapter);

		HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
		HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);

		if (mapFragment != null) {
			mapFragment.getMapAsync(this);
		}

		// Every fresh screen starts in list mode; onResume repeats this.
		this.switchMode(this.uiModeListImageButton);
	}

	@Override
	public void onMapReady(GoogleMap _googleMap) {
		uiGoogleMap = _googleMap;
		uiGoogleMap.setOnMarkerClickListener(this);

		// The camera first centres on the midpoint of two fixed corners, about (-20.35219,
		// 148.960365), at zoom 13, until markers replace it.
		final LLBox box = new LLBox();
		box.addLL(new LL( -20.31662,  148.89153));
		box.addLL(new LL( -20.38776,  149.02920));
		LatLng latLng = new LatLng((box.latitude_max + box.latitude_min) / 2, (box.longitude_max + box.longitude_min) / 2);

		uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));

		// In the single-pane layout, positioning waits until switchMode selects the map.
		if (isMapMode) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					position_map();
				}
			}, 500);
		}
	}

	@Override
	public boolean onMarkerClick(Marker _marker) {

		// The tag is the Location set in position_map.
		final Location location_ = (Location) _marker.getTag();

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap) location_.getIconBitmap()));
		alertDialog.setTitle(location_.getTitle());
		alertDialog.setMessage(StringHelper.unnulled(location_.getSummary()));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// OK only dismisses; View opens the full listing for the tapped marker.
		alertDialog.setButton2("View", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HIHelper.goListing(ActivityHIListings.this, location_, false);
			}
		});
		alertDialog.show();
		// Returning false lets the map also do its default marker handling, centring on the marker
		// and showing its title.
		return false;
	}

	private void position_map() {

		if (uiGoogleMap == null) {
			return;
		}

		// With no locations (or none loaded, the theme being gone), the flag stays unset, so a later
		// call can still place markers.
		if (locations == null || locations.isEmpty()) {
			return;
		}

		// Markers are drawn once until onResume clears the flag, so repeated mode switches do not
		// rebuild them.
		if (position_once) {
			return;
		}
		position_once = true;

		// Clearing first avoids duplicate markers when onResume triggers a redraw.
		uiGoogleMap.clear();

		final LLBox box = new LLBox();
		for(Location location_ : HIHelper.getLocationsForTheme(this.theme)) {

			// Inaccurate locations get no marker and do not widen the bounds.
			if (location_.isInaccurate()) {
				continue;
			}

			final LL ll = location_.getLL();
			box.addLL(ll);
			uiGoogleMap.addMarker(new MarkerOptions().position(new LatLng(ll.latitude, ll.longitude)).title(location_.getTitle())).setTag(location_);
		}
		// Fits the camera to the box spanned by all marked locations, with 40 pixels of padding.
		uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(box.latitude_min, box.longitude_min), new LatLng(box.latitude_max, box.longitude_max)), 40));
	}

	/**
	 * Consumes every touch on the mode labels so they never pass it on.
	 */
	@Override
	public boolean onTouch(final View _toModeImageButton, final MotionEvent event) {
		return true;
	}
}
