/*
 * Shows the departure and arrival stops and their times for one ferry route, opened from the
 * schedule list with the route location's GUID and an event time as intent extras. onCreate checks
 * the tab and both extras and sets up the layout and drawer, and each onResume looks the location
 * up again, builds two rows from its "structured" data and binds them to a new list adapter.
 * onDestroy clears section headers left on the theme's location objects.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Row data is rebuilt in onResume, not in onCreate, so each return to the screen reads the
 * location again.
 */
public class ActivityHIFerryDetail extends AbstractActivityHIDrawerBasic {

    // CONTROLS
    public View uiView;
    public ListView uiListView;
    // NAV
    public View uiNavView;
    public ImageView uiNavIcon;
    public TextView uiNavTitle;
    public ImageButton uiOpenCloseButton;

    //--------------------------------------------------
    // DATA MEMBERS
    //--------------------------------------------------
    TabHIFerry tab;
    Theme theme;

    /**
     * Found by the GUID from the intent; its "structured" data gives both rows.
     */
    LocationDB location; // departure location

    /**
     * Read from the IKEY_EVENT_TIME extra in onCreate.
     */
    String event_time;
    /**
     * Read from the IKEY_LOCATION_GUID extra and used in _configureData to look up the location.
     */
    String guid;
    /**
     * Holds exactly two rows, departure then arrival, once _configureData finishes.
     */
    List<AbstractItem> items;

    //--------------------------------------------------
    // GENERAL
    //--------------------------------------------------

    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);
        Intent intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);

        try {
            // The tab is only checked here; _configureData logs and returns when it is null.
            this.tab = (TabHIFerry) AbstractTab.getCurrentTab();
            if (this.tab == null) {
                LogHelper.error(true,
                        this, "onCreate", "this should never happen - almost certainly a programming error",
                        "tab=", this.tab);
                return;
            }
        } catch (ClassCastException e) {
            LogHelper.error(true,
                    this, "onCreate", "this should never happen - almost certainly a programming error", e);
        }

        // A missing extra makes onCreate return before any layout is set, as does a missing GUID
        // below.
        this.event_time = intent.getStringExtra("IKEY_EVENT_TIME");
        if (this.event_time == null) {
            LogHelper.error(true,
                    this, "getTheme", "UNEXPECTED",
                    "IKEY_EVENT_TIME=", this.event_time);
            return;
        }

        this.guid = intent.getStringExtra("IKEY_LOCATION_GUID");
        if (this.guid  == null) {
            LogHelper.error(true,
                    this, "getTheme", "UNEXPECTED",
                    "IKEY_LOCATION_GUID=", this.guid);
            return;
        }

        this.setContentView(R.layout.hi_wrapper_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // The list rows are not built here; onResume builds them before configuring the UI.
        this._configureDrawerData();
        this._configureDrawerUI();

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

        // BEFORE _configureUI
        this._configureData();

        // UPDATE THE UI
        this._configureUI();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        // Section headers set on the theme's location objects are cleared as this screen closes.
        LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(this.theme));

        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    //--------------------------------------------------
    // DATA
    //--------------------------------------------------

    protected void _configureData() {

        this.theme = HIHelper.getThemeByTitle("Ferry Schedule");
        if (this.theme == null) {
            LogHelper.error(true, this, "_configureData",
                    "UNEXPECTED MISSING THEME=", "Ferry Schedule");
            return;
        }
        DAB.analyticsTrackGeneral("Ferry Detail");
        DAB.analyticsTrackTheme(this.theme);

        if (this.tab == null) {
            LogHelper.error(true, this, "_configureData",
                    "UNEXPECTED this.tab=null");
            return;
        }

        // Created before the lookups below, so a failed lookup leaves an empty list and
        // _configureUI shows the "No listings" message.
        this.items = new ArrayList();

        this.location = (LocationDB)HIHelper.getLocationByGUID(this.guid);
        if (this.location == null) {
            LogHelper.error(true, this, "_configureData",
                    "UNEXPECTED", "this.lineLocation=", this.location, "guid=", this.guid);
            return;
        }

        // The route's details sit under the "structured" key of the location's data.
        JSONObject d = ItemJSON.getJSONObject(this.location.getD(), "structured");
        if (d == null) {
            LogHelper.error(true, this, "_configureData",
                    "UNEXPECTED - no structured", "this.lineLocation=", this.location.getD());
            return;
        }

        HIScheduleItem item;

        // DEPARTURE ITEM
        item = new HIScheduleItem(null);
        // Missing keys show as "-" rather than as an empty row.
        item.setString("title", ItemJSON.getString(d, "departure_title", "-"));
        item.setString("event_times", ItemJSON.getString(d, "departure_times", "-"));
        // Only the first row carries the section header, so both rows appear under one heading.
        item.setSectionHeader(Translations.translate("Your trip details:", "lHIYourTripDetails"));
        this.items.add(item);

        // ARRIVAL ITEM
        item = new HIScheduleItem(null);
        item.setString("title", ItemJSON.getString(d, "arrival_title", "-"));
        // Arrival row mirrors the departure row, reading the arrival_ keys.
        item.setString("event_times", ItemJSON.getString(d, "arrival_times", "-"));
        this.items.add(item);


    }


    //--------------------------------------------------
    // UI
    //--------------------------------------------------

    private ITTAdapter listViewAdapter;
    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, this.uiView);

        if (this.uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
            return;
        }
        if (this.theme == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
            return;
        }
        if (this.items == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
            return;
        }

        // A new adapter is made on each resume over the two rows just built.
        this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.items, null);
        StandardGraphics graphics = new StandardGraphics();
        graphics.setIconHidden(true);
        graphics.setSummaryHidden(true);
        graphics.setDistanceHidden(false);
        // Unlike the schedule list, this one also hides the arrow.
        graphics.setArrowHidden(true);
        graphics.setStyled(false);
        this.listViewAdapter.setStandardGraphics(graphics);

        HIHolder holder = new HIHolder();
        // Every row falls back to the ferry theme's icon.
        holder.setDefaultIcon(HIHelper.iconForItem(this.theme));
        this.listViewAdapter.setStandardHolder(holder);

        this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
        this.uiListView.setAdapter(this.listViewAdapter);

        // The nav bar title and icon come from the ferry theme.
        HIHelper.setNavTitle(this,this.uiNavTitle, this.theme);
        HIHelper.setNavIcon(this,this.uiNavIcon, this.theme);
    }
}
