/*
 * Shows a Google Map of locations filtered by theme, with a row of category buttons and a marker
 * for the user's last known position. onCreate binds the views and asks the map fragment for the
 * map asynchronously. onMapReady stores the map, applies an optional style file, centres the
 * camera and starts _doFirstSelection, which retries every 100 ms until the map and layout are
 * both ready. Button clicks go through _changeThemes, which wipes the map, redraws location
 * markers and the user marker, and then _selectButton highlights the chosen button. Each location
 * marker carries its Location as a tag, and tapping the marker opens a dialog.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.DABIO;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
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
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityHIMap extends AbstractActivityHIDrawerBasic implements OnMapReadyCallback, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener {

	// data
	public String guid;

	// data (standard)
	TabHIMap tab;
	List<LocationDB> locations;
	/**
	 * Themes currently shown; _changeThemes rebuilds this list and _updateLocationMarkers reads
	 * it.
	 */
	List<Theme> themes;
	/**
	 * Makes sure the initial theme selection runs at most once for each activity instance.
	 */
	boolean firstSelectionDone;

	// ui
	public Spinner uiNavSpinner;
	public View uiFilterView;
	public View uiNavView;
	public View uiView;
	public TextView uiNavTitle;
	public TextView uiAllTextView;
	public TextView uiPlayTextView;
	public TextView uiSleepTextView;
	public TextView uiFoodTextView;
	public TextView uiFacilitiesTextView;
	public TextView uiServicesTextView;
	public TextView uiTransportTextView;
	public ImageButton uiAllImageButton;
	public ImageButton uiPlayImageButton;
	public ImageButton uiSleepImageButton;
	public ImageButton uiFoodImageButton;
	public ImageButton uiFacilitiesImageButton;
	public ImageButton uiServicesImageButton;
	public ImageButton uiTransportImageButton;

	// companion
	public GoogleMap uiGoogleMap;
	/**
	 * Built lazily by _updateLocationMarkers and reused for every location marker.
	 */
	private BitmapDescriptor locationIcon;
	/**
	 * Built lazily by _updateIAMHERE and reused each time the user marker is redrawn.
	 */
	private BitmapDescriptor iamhereIcon;
	/**
	 * Kept so the previous user marker can be removed before a new one is added, leaving at most
	 * one on the map.
	 */
	private Marker iamhereMarker;

	// lifecycle
	@Override
	public void onCreate(Bundle _bundle) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(_bundle);
		AbstractTab.commonActivityIntentSetup(this, getIntent());

		try {
			// A null tab ends onCreate before any view is set; a tab of the wrong type is only
			// logged, and setup then carries on with tab still null.
			tab = (TabHIMap) AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
		}
		catch (ClassCastException _cce) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", _cce);
		}

		// view setup
		setContentView(R.layout.hi_wrapper_map);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		// _configureData must run before any _changeThemes call, because that method clears and
		// fills the themes list it creates.
		_configureData();
		_configureUI();
		_configureDrawerData();
		_configureDrawerUI();

		// finalize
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
		_doTabNavigation();
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");

		// The map fragment's view is torn down before super.onDestroy runs.
		MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.uiMapView);
		if (mapFragment != null) {
			mapFragment.onDestroyView();
		}
		System.gc();

		super.onDestroy();
		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	// protected
	protected void _configureData() {
		// data setup
		locations = new ArrayList<LocationDB>();
		themes = new ArrayList<Theme>();
	}

	protected void _configureUI() {
		// map container
		MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.uiMapView);
		// The map arrives later through onMapReady. Until then uiGoogleMap is null, and the marker
		// methods must not run.
		mapFragment.getMapAsync(this);

		DAB.analyticsTrackGeneral("Map");

		// translations
		if (uiAllTextView != null) {
			uiAllTextView.setText(Translations.translate("All", "lHIMapAll"));
		}
		if (uiPlayTextView != null) {
			uiPlayTextView.setText(Translations.translate("Play", "lHIMapPlay"));
		}
		if (uiSleepTextView != null) {
			uiSleepTextView.setText(Translations.translate("Sleep", "lHIMapSleep"));
		}
		if (uiFoodTextView != null) {
			uiFoodTextView.setText(Translations.translate("Food and wine", "lHIMapFoodAndWine"));
		}
		if (uiFacilitiesTextView != null) {
			uiFacilitiesTextView.setText(Translations.translate("Points of interest", "lHIMapPOI"));
		}
		if (uiServicesTextView != null) {
			uiServicesTextView.setText(Translations.translate("Services", "lHIMapServices"));
		}
		if (uiTransportTextView != null) {
			uiTransportTextView.setText(Translations.translate("Transport", "lHIMapTransport"));
		}
	}


	// private
	private BitmapDescriptor _getMarkerIconFromDrawable(Drawable drawable) {
		// Rasterises the drawable at its intrinsic size into an ARGB_8888 bitmap; for example, a
		// 48x64 drawable gives a 48x64 marker icon. Bitmap.createBitmap throws if either size is
		// zero or negative, so the drawable needs an intrinsic size.
		Canvas canvas = new Canvas();
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	/**
	 * Replaces the selected themes and redraws the map. If the map is not ready yet, the list is
	 * still cleared but nothing is drawn. A title with no matching theme shows a toast and is
	 * skipped, while the others are still used.
	 */
	void _changeThemes(String... theme_names) {
		themes.clear();
		if (uiGoogleMap == null) {
			return;
		}
		for (String theme_name: theme_names) {
			Theme theme = HIHelper.getThemeByTitle(theme_name);
			if (theme == null) {
				UIHelper.showInternalIssueToast(this, "missing theme: " + theme_name);
			}
			else {
				themes.add(theme);
			}
		}
		// clear removes every marker, including the user marker, so both redraws below must follow
		// it.
		uiGoogleMap.clear();
		_updateLocationMarkers();
		_updateIAMHERE();
	}

	void _updateIAMHERE() {
		if (iamhereIcon == null) {
			iamhereIcon = _getMarkerIconFromDrawable(HIHelper.iamhereIcon(this));
		}

		if (iamhereMarker != null) {
			iamhereMarker.remove();
			iamhereMarker = null;
		}

		LL ll = DABLL.instance.getlastKnownLocationLL();
		if (ll == null) {
			LogHelper.debug(true, this, "_updateIAMHERE", "the user does not have a location!");
		}
		else {
			// A z-index of 10 keeps the user marker above location markers, which use the default
			// z-index of 0.
			iamhereMarker = uiGoogleMap.addMarker(new MarkerOptions()
				.position(new LatLng(ll.latitude, ll.longitude))
				.title(Translations.translate("You are here", "lHIYouAreHere"))
				.icon(iamhereIcon)
				.zIndex(10.0f)
			);
		}
	}

	void _updateLocationMarkers() {
		if (locationIcon == null) {
			locationIcon = _getMarkerIconFromDrawable(HIHelper.locationIcon(this));
		}

		// Collects the minimum and maximum latitude and longitude of every marker actually placed,
		// for framing the camera.
		LLBox map_box = new LLBox();

		// add markers into the selected Google Maps map
		for (Theme theme: themes) {
			for (Location location: HIHelper.getLocationsForTheme(theme)) {
				if (location.isInaccurate()) {
					continue;
				}
				LL ll = location.getLL();
				// Only points inside latitude -21 to -20 and longitude 148 to 149 (bounds
				// included) are shown. For example, (-20.35, 148.95) is kept, and (-19.9, 148.95)
				// is dropped because its latitude is above -20.
				if (ll.latitude < -21 || ll.latitude > -20 || ll.longitude < 148 || ll.longitude > 149) {
					continue;
				}
				map_box.addLL(ll);
				// The tag links the marker back to its Location for onMarkerClick and
				// getInfoContents; the user marker has no tag.
				uiGoogleMap.addMarker(new MarkerOptions().position(new LatLng(ll.latitude, ll.longitude))
					.title(location.getTitle())
					.icon(locationIcon)
				).setTag(location);
			}
		}

		// frame the map
		LatLngBounds latlngbounds = new LatLngBounds(new LatLng(map_box.latitude_min, map_box.longitude_min), new LatLng(map_box.latitude_max, map_box.longitude_max));
		// Frames all placed markers with 40 px of padding. This form of newLatLngBounds needs the
		// map to be laid out, which _doFirstSelection waits for before the first selection.
		uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 40));
	}

	/**
	 * Highlights a button and its label only when it is the chosen button: selected state and
	 * white text, otherwise unselected and 0xff3f5374 text. Either view may be null and is then
	 * skipped.
	 */
	private void _select(ImageButton _button, TextView _textView, ImageButton _selectedButton) {
		boolean act_selected = (_button == _selectedButton);
		if (_button != null) {
			_button.setSelected(act_selected);
		}
		if (_textView != null) {
			if (act_selected) {
				_textView.setTextColor(0xffffffff);
			}
			else {
				_textView.setTextColor(0xff3f5374);
			}
		}
	}

	/**
	 * Runs _select for every category pair, so exactly the pair whose button equals _button is
	 * highlighted and all others are reset.
	 */
	private void _selectButton(ImageButton _button) {
		_select(uiPlayImageButton, uiPlayTextView, _button);
		_select(uiSleepImageButton, uiSleepTextView, _button);
		_select(uiFoodImageButton, uiFoodTextView, _button);
		_select(uiFacilitiesImageButton, uiFacilitiesTextView, _button);
		_select(uiTransportImageButton, uiTransportTextView, _button);
		_select(uiAllImageButton, uiAllTextView, _button);
		_select(uiServicesImageButton, uiServicesTextView, _button);
	}

	// actions
	public void uiAllImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiAllImageButton");
		// All covers four themes only; Services and Transport are not included.
		_changeThemes("Play", "Sleep", "Food and Wine", "Points of Interest");
		_selectButton(uiAllImageButton);
	}

	public void uiPlayImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiPlayImageButton");
		_changeThemes("Play");
		_selectButton(uiPlayImageButton);
	}

	public void uiSleepImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiSleepImageButton");
		_changeThemes("Sleep");
		_selectButton(uiSleepImageButton);
	}

	public void uiFoodImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiFoodImageButton");
		_changeThemes("Food and Wine");
		_selectButton(uiFoodImageButton);
	}

	public void uiFacilitiesImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiFacilitiesImageButton");
		_changeThemes("Points of Interest");
		_selectButton(uiFacilitiesImageButton);
	}

	public void uiServicesImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiServicesImageButton");
		_changeThemes("Services (Points of Interest)");
		_selectButton(uiServicesImageButton);
	}

	public void uiTransportImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiTransportImageButton");
		// Transport combines three theme titles; any title that is not found produces its own
		// toast.
		_changeThemes("Ferry Schedule", "Bus Schedule", "_TRANSPORT");
		_selectButton(uiTransportImageButton);
	}

	/**
	 * Centres on the midpoint of two fixed corners at zoom 13. Latitude is (-20.31662 + -20.38776)
	 * / 2 = -20.35219 and longitude is (148.89153 + 149.02920) / 2 = 148.960365.
	 */
	@Override
	public void onMapReady(GoogleMap _googleMap) {
		uiGoogleMap = _googleMap;
		_googleMap.setOnMarkerClickListener(this);
		_googleMap.setInfoWindowAdapter(this);
		LLBox map_box = new LLBox();
		map_box.addLL(new LL(-20.31662, 148.89153));
		map_box.addLL(new LL(-20.38776, 149.02920));

		// The style file is optional; if it is missing or cannot be read, the default map style
		// stays.
		File file = DAB.instance.getCurrentFile("l/data/map-style.json");
		if (file != null && file.exists()) {
			String json = DABIO.loadStringFromFile(file);
			if (json != null) {
				MapStyleOptions styleOptions = new MapStyleOptions(json);
				uiGoogleMap.setMapStyle(styleOptions);
			}
		}

		LatLng avg = new LatLng((map_box.latitude_max + map_box.latitude_min) / 2, (map_box.longitude_max + map_box.longitude_min) / 2);
		uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(avg, 13));

		// The user marker is drawn right away, and drawn again after the first selection clears
		// the map.
		_updateIAMHERE();
		_doFirstSelection();
	}

	/**
	 * Posts itself on a Handler every 100 ms until the map exists and uiView has been laid out. An
	 * IKEY_THEME_TITLE intent extra selects that single theme without highlighting any button;
	 * otherwise it behaves like a click on All.
	 */
	private void _doFirstSelection() {
		if (uiGoogleMap != null && uiView.isLaidOut()) {
			if (!firstSelectionDone) {
				firstSelectionDone = true;
				LogHelper.debug(true, this, "CLICKING ON ALL");
				String themeTitle = getIntent().getStringExtra("IKEY_THEME_TITLE");
				if (themeTitle != null) { _changeThemes(themeTitle); } else { uiAllImageButton_onClick(uiAllImageButton); }
			}
		}
		else {
			// retry until the map and the layout are ready
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					_doFirstSelection();
				}
			}, 100);
		}
	}

	@Override
	public boolean onMarkerClick(Marker _marker) {
		final Location location = (Location)_marker.getTag();
		// the "you are here" marker carries no location
		if (location == null) {
			// Returning false keeps the map's default marker behaviour: the camera moves to the
			// marker and its info window opens.
			return false;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The location's icon object is cast to Bitmap to serve as the dialog icon.
		alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap)location.getIconBitmap()));
		alertDialog.setTitle(location.getTitle());
		alertDialog.setMessage(StringHelper.unnulled(location.getSummary()));
		// OK does nothing beyond the dialog's own dismissal.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int _which) {
			}
		});
		alertDialog.setButton2(Translations.translate("Find out more", "lHIFindOutMore"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int _which) {
				// Opens the listing screen for the tapped location.
				HIHelper.goListing(ActivityHIMap.this, location, false);
			}
		});
		alertDialog.show();
		// False here too, so the default info window still opens behind the dialog.
		return false;
	}

	@Override
	public View getInfoContents(Marker _marker) {
		Location location = (Location)_marker.getTag();
		// the "you are here" marker carries no location and keeps the default contents
		if (location == null) {
			return null;
		}
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.hi_map_info, null);
		TextView textView = (TextView)view.findViewById(R.id.uiTitleView);
		textView.setText(location.getTitle());
		return view;
	}

	@Override
	public View getInfoWindow(Marker _marker) {
		return null;
	}

	public void onPostLocationUpdated(Intent _intent) {
		// onMapReady draws the marker itself once the map exists
		if (uiGoogleMap != null) {
			_updateIAMHERE();
		}
	}

}
