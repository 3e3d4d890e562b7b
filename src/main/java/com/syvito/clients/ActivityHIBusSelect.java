/*
 * Lets the user pick a bus stop from the locations of the "Bus Schedule" theme, either from a list
 * or from pins on a map, and records the choice by passing the stop's GUID to the current TabHIBus
 * before finishing. onCreate picks a layout and builds the sorted list in _configureData and
 * _configureUI, then asks the MapFragment for its map. onMapReady and switchMode in turn schedule
 * position_map, which drops a pin for each accurate location and fits the camera around them. In
 * the two-pane wide-landscape layout the list and map are shown together, while in the single-pane
 * layout switchMode toggles between them. The position_once flag means pins are placed once per
 * resume.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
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
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationJSON;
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

import org.jsonx.JSONException;

/**
 * ActivityHIBusSelect
 */

public class ActivityHIBusSelect extends AbstractActivityHIDrawerBasic implements OnMapReadyCallback,
                                                                                  GoogleMap.OnMarkerClickListener {

    // ----------------------------------------------------------------------
    // PERSISTENCE
    // onCreate
    public  MapFragment                   mapFragment;
    // onCreate
    TabHIBus                              tab;
    // _configureData
    Theme                                 theme;
    // IN
    // _configureData
    // OUT
    // _configureUI
    ArrayList<Location>                   locations;
    // _configureUI
    private ITTAdapter                    listViewAdapter;
    /**
     * True only when onCreate chose the two-pane list-and-map layout. switchMode then leaves
     * visibility and button states alone and schedules map positioning for either button. Stays
     * false for the HIE layout and for narrow screens.
     */
    private boolean                       isMapMode        = false;
    // TRANSIENT
    public GoogleMap                      uiGoogleMap;
    /**
     * Set by position_map once its guards pass, so later delayed calls return without clearing and
     * redrawing the map. onResume sets it back to false so pins and camera are rebuilt after each
     * resume.
     */
    boolean                               position_once    = false;
    // VIEWS (bound by UIHelper.bindViews)
    public ListView                       uiListView;
    public RelativeLayout                 uiMapViewContainer;
    public ImageButton                    uiModeListImageButton;
    public TextView                       uiModeListTextView;
    public ImageButton                    uiModeMapImageButton;
    public TextView                       uiModeMapTextView;
    public ImageView                      uiNavIcon;
    public TextView                       uiNavTitle;
    public View                           uiNavView;
    public ImageButton                    uiOpenCloseButton;
    public Button                         uiRightButton;
    public View                           uiView;

    // ----------------------------------------------------------------------

    /**
     * onCreate
     * 
     * @param _bundle
     */
    @Override
    public void onCreate(
        Bundle _bundle) {

        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);
        // INTENT / TAB
        {
            Intent intent = getIntent();
            AbstractTab.commonActivityIntentSetup(this, intent);
            try {
                // The current tab must be a TabHIBus, because a chosen stop is handed back through
                // its setSelectedBusLocationGUID. A null tab returns before any layout is set. On
                // a ClassCastException the error is logged and setup continues with tab null,
                // which isOK then reports.
                tab = (TabHIBus) AbstractTab.getCurrentTab();
                if (tab == null) {
                    LogHelper.error(
                        true,
                        this,
                        "onCreate",
                        "this should never happen - almost certainly a programming error",
                        "tab=",
                        tab);
                    return;
                }
            } catch (ClassCastException e) {
                LogHelper.error(
                    true,
                    this,
                    "onCreate",
                    "this should never happen - almost certainly a programming error",
                    e);
            }
        }
        // SHOW S.XML / C.JAVA
        {
            // The HIE app always uses the single list layout. Otherwise a wide landscape screen
            // gets the two-pane list-and-map layout and turns isMapMode on, and any other screen
            // gets the single list layout.
            if (App.instanceApp.isHIE()) {
                setContentView(R.layout.hi_wrapper_list_320);
            } else {
                if (HIHelper.isWideLandscape(this)) {
                    setContentView(R.layout.hi_wrapper_list_map);
                    isMapMode = true;
                } else {
                    setContentView(R.layout.hi_wrapper_list_320);
                }
            }
            // Views must be bound and handlers hooked up before _configureUI runs, since it reads
            // uiListView, uiView, the nav views and the mode buttons.
            UIHelper.bindViews(this);
            UIHelper.hookupButtons(this);
            UIHelper.hookupImageButtons(this);
            UIHelper.hookupListViews(this);
        }
        // onCreate: DATA BINDING
        {
            // CONFIGURE DATA
            _configureData();
            // _configureUI depends on theme and locations from _configureData. If either is
            // missing, it logs the problem and stops after setting the background.
            _configureUI();
            // DRAWER
            _configureDrawerData();
            _configureDrawerUI();
        }
        // MAP
        {
            // mapFragment is assigned only here, after _configureUI, so the getMapAsync inside
            // _configureUI is skipped during onCreate and this call is the one that requests the
            // map. The cast and the call expect the chosen layout to hold a MapFragment with id
            // uiMapView.
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.uiMapView);
            mapFragment.getMapAsync(this);
        }
        // STATE
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        PostHelper.onCreate(this);
    }

    // ----------------------------------------------------------------------

    /**
     * onPause
     */
    @Override
    protected void onPause() {

        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    // ----------------------------------------------------------------------

    /**
     * onResume
     */
    @Override
    protected void onResume() {

        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
        // Clearing the flag lets position_map rebuild pins and camera after the user returns to
        // this screen. The forced switch to list mode means the single-pane layout always resumes
        // on the list. In the two-pane layout, the same call instead schedules map positioning.
        position_once = false;
        switchMode(uiModeListImageButton);
    }

    // ----------------------------------------------------------------------

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {

        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    // ----------------------------------------------------------------------

    /**
     * onSaveInstanceState
     * 
     * @param _bundle
     */
    @Override
    protected void onSaveInstanceState(
        Bundle _bundle) {
        super.onSaveInstanceState(_bundle);

        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    // ----------------------------------------------------------------------

    /**
     * isOK
     */
    @Override
    protected boolean isOK() {

        // Returns false, with an error log, for the first of tab, theme or locations that is still
        // null. Any of them can be left null by the early returns in onCreate or _configureData.
        if (tab == null) {
            LogHelper.error(true, this, "isOK", "tab == null");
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

    // ----------------------------------------------------------------------

    /**
     * uiListView_onItemClick
     * 
     * @param _listView
     * @param _item
     */
    public void uiListView_onItemClick(
        ListView _listView,
        Object _item) {

        LogHelper.debug(
            true,
            this,
            "uiListView_onItemClick",
            "CLICKED",
            "_listView=",
            _listView,
            "_item=",
            _item);
        // ITEM
        if (_item instanceof Location) {
            // ADMIN
            {
                // Choosing a stop stores its GUID on the TabHIBus and closes this screen. This
                // gives the same result as the Select button in the marker dialog.
                Location location = (Location) _item;
                tab.setSelectedBusLocationGUID(location.getGUID());
            }
            finish();
        } else {
            LogHelper.error(
                true,
                this,
                "uiListView_onItemClick",
                "unexpected type for _item",
                "class=",
                _item.getClass());
            return;
        }
    }

    // ----------------------------------------------------------------------
    // PRIVATE METHODS
    // ----------------------------------------------------------------------
    /**
     * _configureData
     */
    protected void _configureData() {

        // THEME
        {
            // The theme is looked up by its exact title. When it is missing, locations stays null,
            // so _configureUI stops after the background and isOK returns false.
            theme = HIHelper.getThemeByTitle("Bus Schedule");
            if (theme == null) {
                LogHelper.error(
                    true,
                    this,
                    "getTheme",
                    "UNEXPECTED MISSING THEME=",
                    "Bus Schedule");
                return;
            }
        }
        // THEME - GA
        {
            // Analytics are recorded only once a theme has been found.
            DAB.analyticsTrackGeneral("Bus Select");
            DAB.analyticsTrackTheme(theme);
        }
        // DATA
        {
            // Each theme location is rebuilt as a new LocationJSON from its getD() data. One that
            // throws JSONException is left out, so the list can be shorter than the theme's.
            // Because every entry is a LocationJSON, the header loop below always marks the first
            // entry.
            locations = new ArrayList<Location>();
            for (Location location : HIHelper.getLocationsForTheme(theme)) {
                try {
                    locations.add(new LocationJSON(location.getD()));
                } catch (JSONException ex) {
                    // silent: locations that cannot be copied are skipped
                }
            }
            // Sorting comes before the header is set, so the header lands on whichever stop ends
            // up first. With three stops, only index 0 gets the translated "Select your stop:"
            // header, because the loop breaks after the first match.
            LocationHelper.sortByDistanceTitle(locations);
            {
                for (Location location : locations) {
                    if (location instanceof LocationJSON) {
                        LocationJSON l = (LocationJSON) location;
                        l.setSectionHeader(Translations.translate("Select your stop:", "lHISelectYourStop"));
                        break;
                    }
                }
            }
        }
    }

    /**
     * _configureUI
     */
    protected void _configureUI() {

        // VIEW BACKGROUND
        HIHelper.setupBackgroundView(this, uiView);
        // uiListView
        {
            // Each guard returns before the adapter is made, leaving the list, nav title, nav
            // icon, map request, mode and right button untouched. Only the background has been set
            // by then.
            if (uiListView == null) {
                LogHelper.error(
                    true,
                    this,
                    "_configureUI",
                    "unexpected uiListView=null");
                return;
            }
            if (theme == null) {
                LogHelper.error(
                    true,
                    this,
                    "_configureUI",
                    "unexpected theme=null");
                return;
            }
            if (locations == null) {
                LogHelper.error(
                    true,
                    this,
                    "_configureUI",
                    "unexpected locations=null");
                return;
            }
            // LIST VIEW ADAPTER
            {
                // The adapter wraps the locations list with the transit row layout. Icon, summary
                // and distance are switched off and styling is disabled, and the default holder
                // carries the theme's icon.
                listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, locations, null);
                // STANDARD GRAPHICS
                {
                    StandardGraphics graphics = new StandardGraphics();
                    graphics.setIconHidden(true);
                    graphics.setSummaryHidden(true);
                    graphics.setDistanceHidden(true);
                    graphics.setStyled(false);
                    listViewAdapter.setStandardGraphics(graphics);
                }
                // DEFAULT HOLDER
                {
                    HIHolder holder = new HIHolder();
                    holder.setDefaultIcon(HIHelper.iconForItem(theme));
                    listViewAdapter.setStandardHolder(holder);
                }
                // TODO: maybe override search adapter
                // TODO: maybe override filter adapter
                // NO RESULTS
                {
                    listViewAdapter.setNoResultsMessage(Translations.translate(
                        "No listings",
                        "lItemsNoListings"));
                }
                uiListView.setAdapter(listViewAdapter);
            }
        }
        // uiNavTitle
        {
            HIHelper.setNavTitle(this, uiNavTitle, theme);
        }
        // uiNavIcon
        {
            HIHelper.setNavIcon(this, uiNavIcon, theme);
        }
        // MAP
        {
            // This is null during onCreate, because mapFragment is assigned after _configureUI
            // returns. The check keeps this block from failing then; the map is requested right
            // after, in onCreate.
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
        }
        // MODE - list
        {
            // Start in list mode. In the two-pane layout this instead schedules map positioning,
            // which does nothing unless onMapReady has already set uiGoogleMap.
            switchMode(uiModeListImageButton);
        }
        // RIGHT BUTTON
        {
            // The right button is shown here; a click on it opens the bus map in
            // uiRightButton_onClick.
            UIHelper.makeVisible(uiRightButton, true);
        }
    }

    // ----------------------------------------------------------------------
    // uiModeListImageButton_onClick *** NON-CORE ***
    /**
     * @param _button
     */
    public void uiModeListImageButton_onClick(
        ImageButton _button) {

        LogHelper.debug(true, this, "uiModeListImageButton_onClick", "called");
        switchMode(_button);
    }

    // uiModeMapImageButton_onClick *** NON-CORE ***
    /**
     * @param _button
     */
    public void uiModeMapImageButton_onClick(
        ImageButton _button) {

        LogHelper.debug(true, this, "uiModeMapImageButton_onClick", "called");
        switchMode(_button);
    }

    // switchMode
    /**
     * @param _toModeImageButton
     */
    private void switchMode(
        ImageButton _toModeImageButton) {

        // The mode follows from which button is passed. Only uiModeMapImageButton means map; any
        // other value means list. isToPosition defaults to true so the two-pane layout, which
        // skips the block below, always positions the map.
        boolean isToModeMap = (_toModeImageButton == uiModeMapImageButton);
        boolean isToPosition = true;
        // in map mode list and map are shown together, so there is nothing to switch
        if (!isMapMode) {
            // MODE MAP-LIST
            {
                // Example in the single-pane layout with the map button: the map container is
                // shown and the list hidden, the map button is selected, the map label turns white
                // and the list label dark grey, and positioning follows. The list button gives the
                // reverse and no positioning.
                UIHelper.makeVisible(uiMapViewContainer, (true && isToModeMap));
                UIHelper.makeVisible(uiListView, (true && !isToModeMap));
            }
            // TAB BUTTONS
            {
                if (uiModeMapImageButton != null) {
                    uiModeMapImageButton.setSelected(isToModeMap);
                }
                if (uiModeListImageButton != null) {
                    uiModeListImageButton.setSelected(!isToModeMap);
                }
            }
            // TAB LABELS
            {
                if (uiModeMapTextView != null) {
                    uiModeMapTextView.setTextColor(!isToModeMap? HIHelper.colorDarkGreyBars2019() :
                            Color.WHITE);
                }
                if (uiModeListTextView != null) {
                    uiModeListTextView.setTextColor(isToModeMap? HIHelper.colorDarkGreyBars2019() :
                            Color.WHITE);
                }
            }
            // Only a switch to the map positions it in the single-pane layout, since positioning a
            // hidden map has no use until it is shown.
            isToPosition = isToModeMap;
        }
        // MAP
        if (isToPosition) {
            // The delay gives the newly shown map container time to be laid out, because
            // newLatLngBounds needs the map's size. If the map is not ready by then, nothing is
            // drawn until the next switch or resume, or in the two-pane layout until onMapReady.
            Handler handler = new Handler();
            // A new Handler on the calling thread runs position_map 500 ms later. If several
            // switches are scheduled, position_once makes only the first one that finds the map
            // ready do any work.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    position_map();
                }
            }, 500); // 500 ms
        }
    }

    // ----------------------------------------------------------------------

    @Override
    public void onMapReady(
        GoogleMap _googleMap) {

        // The marker listener is set before any pins exist, so pins added later by position_map
        // open the dialog in onMarkerClick.
        uiGoogleMap = _googleMap;
        uiGoogleMap.setOnMarkerClickListener(this);
        // DEFAULT AREA
        {
            // The camera starts on the middle of a fixed box at zoom 13 until position_map fits it
            // to the stops. Taking the two points as the box's max and min, the centre is
            // ((-20.316620 + -20.387760) / 2, (148.891530 + 149.029200) / 2) = (-20.35219,
            // 148.960365).
            LLBox box = new LLBox();
            // TODO - do not hardcode LLs
            box.addLL(new LL(-20.316620, 148.891530));
            box.addLL(new LL(-20.387760, 149.029200));
            LatLng centre = new LatLng((box.latitude_max + box.latitude_min) / 2.0,
                    (box.longitude_max + box.longitude_min) / 2.0);
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                centre,
                13));
        }
        // In the two-pane layout the map is always shown, so schedule the delayed positioning.
        if (isMapMode) {
            switchMode(uiModeMapImageButton);
        }
    }

    // ----------------------------------------------------------------------

    @Override
    public boolean onMarkerClick(
        Marker _marker) {

        // LOCATION
        {
            // The tag is the Location that position_map stored on the pin.
            Location location = (Location) _marker.getTag();
            if (!(location instanceof Location)) {
                LogHelper.error(
                    true,
                    this,
                    "uiListView_onItemClick",
                    "unexpected type for location",
                    "class=",
                    location.getClass());
                return false;
            }
            // DIALOG
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // The dialog shows the stop's icon bitmap, title and summary. The summary is passed
            // through StringHelper.unnulled before use.
            dialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap) location
                .getIconBitmap()));
            dialog.setTitle(location.getTitle());
            {
                String msg0 = StringHelper.unnulled(location.getSummary());
                dialog.setMessage(msg0);
            }
            // OK only closes the dialog. Select stores the stop's GUID on the tab and finishes,
            // just like a tap in the list.
            dialog.setButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                    DialogInterface dialog,
                    int which) {

                    // not needed
                }
            });
            dialog.setButton2("Select", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(
                    DialogInterface _dialog,
                    int _which) {

                    // ADMIN
                    {
                        tab.setSelectedBusLocationGUID(location.getGUID());
                    }
                    finish();
                }
            });
            dialog.show();
        }
        // Returning false lets the map also run its default marker handling, which centres on the
        // pin and shows its title.
        return false;
    }

    // ----------------------------------------------------------------------

    /**
     * position_map
     */
    private void position_map() {

        // Each guard returns before position_once is set, so a call made before the map is ready
        // or while the list is empty can be repeated later by another switch, resume or
        // onMapReady.
        if (uiGoogleMap == null) {
            return;
        }
        if (locations == null || locations.isEmpty()) {
            return;
        }
        if (position_once) {
            return;
        }
        // CLEAR
        uiGoogleMap.clear();
        // The flag is set right after clearing, so any other scheduled call finds it and returns
        // instead of clearing the pins again.
        position_once = true;
        // POSITION
        {
            LLBox box = new LLBox();
            // Pins come from the theme's own locations, not the copied list, and any location
            // marked inaccurate is skipped. Only accurate locations widen the bounds box.
            for (Location location : HIHelper.getLocationsForTheme(theme)) {
                if (location.isInaccurate()) {
                    continue;
                }
                LL ll = location.getLL();
                box.addLL(ll);
                // PIN
                {
                    com.google.android.gms.maps.model.Marker marker = uiGoogleMap
                        .addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                            .position(new LatLng(ll.latitude, ll.longitude))
                            .title(location.getTitle()));
                    // The tag lets onMarkerClick get back the Location behind a tapped pin.
                    marker.setTag(location);
                }
            }
            {
                // The camera fits the box's south-west and north-east corners with 40 px of
                // padding on each side.
                uiGoogleMap
                    .moveCamera(CameraUpdateFactory
                        .newLatLngBounds(
                            new LatLngBounds(
                                new LatLng(box.latitude_min, box.longitude_min),
                                new LatLng(box.latitude_max, box.longitude_max)),
                            40)); // 40 px
            }
        }
    }

    // uiRightButton_onClick
    public void uiRightButton_onClick(
        Button _button) {

        HIHelper.goBusMap(this);
    }
}
