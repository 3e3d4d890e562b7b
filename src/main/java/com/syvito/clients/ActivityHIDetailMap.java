/*
 * Shows a single location on a map with a Directions button; the location is looked up by the GUID
 * passed in the intent extra IKEY_LOCATION_GUID. onCreate only reads the tab and GUID and sets up
 * the layout. Each onResume reloads the location, reconfigures the UI and asks the MapFragment for
 * its map, and onMapReady then pins the location or falls back to a fixed default area. The
 * location field is shared by onMapReady and the Directions button.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * ActivityHIDetailMap
 */

public class ActivityHIDetailMap extends AbstractActivityHIDrawerBasic implements OnMapReadyCallback {

    // ----------------------------------------------------------------------
    // PERSISTENCE
    // _configureData
    Location                 location;
    // IN
    // onCreate
    AbstractTab              tab;
    // onCreate
    public String            guid;
    private String           url;
    // ----------------------------------------------------------------------
    // TRANSIENT
    public GoogleMap         uiGoogleMap;
    // VIEWS (bound by UIHelper.bindViews)
    public View              uiFilterView;
    public ImageView         uiNavIcon;
    public TextView          uiNavTitle;
    public View              uiNavView;
    public ImageButton       uiOpenCloseButton;
    public Button            uiRightButton;
    public View              uiView;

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
            {
                AbstractTab.commonActivityIntentSetup(this, intent);
                try {
                    // Any tab type is accepted here. A missing tab or a ClassCastException returns
                    // before the GUID is read and before any layout is set.
                    tab = AbstractTab.getCurrentTab();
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
                    return;
                }
            }
            // The GUID picks the location in _configureData. Without it, onCreate returns with no
            // content view, and isOK reports the null guid.
            guid = intent.getStringExtra("IKEY_LOCATION_GUID");
            if (guid == null) {
                LogHelper.error(
                    true,
                    this,
                    "onCreate",
                    "this should never happen - almost certainly a programming error",
                    "guid=",
                    guid);
                return;
            }
        }
        // SHOW S.XML / C.JAVA
        setContentView(R.layout.hi_wrapper_map);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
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

        // Data and UI are rebuilt on every resume, before super.onResume, so the location is
        // looked up again each time the screen returns. Each pass also asks for the map again, so
        // onMapReady clears and redraws it.
        LogHelper.debug(true, this, "onResume", "called");
        // CONFIGURE DATA
        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();
        super.onResume();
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

        // Valid only once both the GUID from the intent and the location found for it in
        // _configureData are present.
        if (guid == null) {
            LogHelper.error(true, this, "isOK", "guid == null");
            return false;
        }
        if (location == null) {
            LogHelper.error(true, this, "isOK", "location == null");
            return false;
        }
        return true;
    }

    // ----------------------------------------------------------------------
    // PRIVATE METHODS
    // ----------------------------------------------------------------------
    /**
     * _configureData
     */
    protected void _configureData() {
        // lineLocation
        {
            // This can yield null when no location has the GUID. _configureUI then stops before
            // requesting the map, and the Directions button is left unconfigured.
            location = HIHelper.getLocationByGUID(guid);
            {
                LogHelper.debug(
                    true,
                    this,
                    "_configureData",
                    "lineLocation=",
                    location,
                    "guid=",
                    guid);
            }
        }
    }

    /**
     * _configureUI
     */
    protected void _configureUI() {

        // VIEW BACKGROUND
        HIHelper.setupBackgroundView(this, uiView);
        // FILTER VIEW
        {
            UIHelper.makeVisible(uiFilterView, false);
        }
        // location
        {
            if (location == null) {
                LogHelper.error(
                    true,
                    this,
                    "_configureUI",
                    "unexpected lineLocation=null");
                return;
            }
            // MAP
            {
                // The fragment is looked up each time rather than stored. Every getMapAsync call
                // leads to another onMapReady.
                MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.uiMapView);
                fragment.getMapAsync(this);
            }
        }
        // DIRECTIONS BUTTON
        {
            // Reached only when a location was found, so the Directions click has one to pass.
            UIHelper.makeVisible(uiRightButton, true);
            // NAV
            UIHelper.makeVisible(uiNavTitle, false);
            // button
            uiRightButton.setText("Directions");
        }
    }

    @Override
    public void onMapReady(
        GoogleMap _googleMap) {

        uiGoogleMap = _googleMap;
        // Clearing first keeps pins from earlier resumes from piling up, since onMapReady runs
        // again after each _configureUI.
        uiGoogleMap.clear();
        // DEFAULT AREA
        if (location == null || location.isInaccurate()) {
            // A null or inaccurate location falls back to the centre of the fixed box at zoom 13,
            // with no pin. That centre works out to (-20.35219, 148.960365), taking the two points
            // as the box's extremes.
            LLBox box = new LLBox();
            // TODO - do not hardcode LLs
            box.addLL(new LL(-20.316620, 148.891530));
            box.addLL(new LL(-20.387760, 149.029200));
            LatLng centre = new LatLng((box.latitude_max + box.latitude_min) / 2.0,
                    (box.longitude_max + box.longitude_min) / 2.0);
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                centre,
                13));
        } else {
            // An accurate location gets the closer zoom 15 and a single pin titled with the
            // location's title.
            LL ll = location.getLL();
            LatLng position = new LatLng(ll.latitude, ll.longitude);
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                position,
                15));
            uiGoogleMap.addMarker(new MarkerOptions()
                .position(new LatLng(ll.latitude, ll.longitude))
                .title(location.getTitle()));
        }
    }

    // uiRightButton_onClick
    public void uiRightButton_onClick(
        Button _button) {

        // location is the one loaded on the latest resume. The button is shown only when that
        // lookup found a location.
        HIHelper.goLocationDirections(this, location);
    }
}
