/*
 * Lists the stops that one line serves from a chosen departure on. onCreate reads the stop GUID,
 * line title, event time and sort key sent by ActivityHIBus, then builds the data and the list
 * once; onResume does not rebuild them. _configureData walks every stop of the bus theme and keeps
 * that line's events whose sort is at least the chosen one. It retitles each kept event with its
 * stop's name before sorting. The rows can't be clicked, and _dereg records whether onCreate got
 * far enough to register with PostHelper.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIBusDetail extends AbstractActivityHIDrawerBasic {

    public View uiView;

    public Button uiRightButton;

    public ListView uiListView;

    public ImageView uiNavIcon;
    public TextView uiNavTitle;
    public View uiNavView;
    public ImageButton uiOpenCloseButton;

    TabHIBus tab;

    Theme theme;
    /**
     * GUID of the stop tapped on the list screen; _configureData looks it up as lineLocation.
     */
    String guid;
    List<AbstractItem> items;

    /**
     * isOK requires it, and _configureData stops before building rows when the lookup fails.
     */
    LocationDB lineLocation;


    private ITTAdapter listViewAdapter;
    String lineName;
    /**
     * Used only in the section header text.
     */
    String selectedEventTime;

    /**
     * The lower bound for event sort values. When the extra is missing it is -1, so every event of
     * the line that has a sort value is kept.
     */
    long selectedSort;


    public void onCreate(Bundle _bundle) {

        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        Intent intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);


        try {
            this.tab = (TabHIBus) AbstractTab.getCurrentTab();
            if (this.tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
                return;
            }

        } catch (ClassCastException e) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);

        }

        // Returns before the layout is set and before _dereg is set, so onDestroy then skips
        // PostHelper.onDestroy.
        this.guid = intent.getStringExtra("IKEY_LOCATION_GUID");
        if (this.guid == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED", "IKEY_LOCATION_GUID=", this.guid);
            return;
        }

        this.lineName = intent.getStringExtra("IKEY_LINE");
        if (this.lineName == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED", "IKEY_LINE=", this.lineName);
            return;
        }

        this.selectedSort = intent.getLongExtra("IKEY_SORT", -1);
        this.selectedEventTime = intent.getStringExtra("IKEY_EVENT_TIME");

        this.setContentView(R.layout.hi_wrapper_list);

        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        // The data comes first because _configureUI wraps this.items.
        this._configureData();
        this._configureUI();

        this._configureDrawerData();
        this._configureDrawerUI();

        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);


        PostHelper.onCreate(this);

        // Set only when onCreate ran to the end, which includes PostHelper.onCreate.
        this._dereg = true;

    }

    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    /**
     * No refresh here; the list stays as onCreate built it.
     */
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }

    boolean _dereg;

    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        // Unregisters only what onCreate registered.
        if(this._dereg) {
            PostHelper.onDestroy(this);
        }

        System.gc();

        super.onDestroy();
    }

    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);

    }

    protected boolean isOK() {
        if (this.tab == null) {
            LogHelper.error(true, this, "isOK", "tab == null");
            return false;
        }
        // Passes only when the tab, the theme and the stop are all set.
        if (this.theme == null) {
            LogHelper.error(true, this, "isOK", "theme == null");
            return false;
        }

        if (this.lineLocation == null) {
            LogHelper.error(true, this, "isOK", "lineLocation == null");
            return false;
        }
        return true;
    }


    /**
     * A missing theme or stop returns early, leaving items empty or null for _configureUI.
     */
    protected void _configureData() {

        this.theme = HIHelper.getThemeByTitle("Bus Schedule");

        if (this.theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Bus Schedule");
            return;
        }
        DAB.analyticsTrackGeneral("Bus Detail");
        DAB.analyticsTrackTheme(this.theme);

        this.items = new ArrayList<AbstractItem>();

        this.lineLocation = (LocationDB) HIHelper.getLocationByGUID(this.guid);
        if (this.lineLocation == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED", "this.lineLocation=", lineLocation, "guid=", this.guid);
            return;
        }

        String sectionHeader;

        // For example, at event time 8:15, "Blue Shuttle Route 2" gives "Blue Shuttle Route from
        // 8:15", "Line A" gives "Line A from 8:15", and the green route keeps its bare title.
        if (StringHelper.isSame(this.lineName, "Green Shuttle Route")) {
            sectionHeader = "Green Shuttle Route";
        } else if (StringHelper.startsWith(this.lineName, "Blue Shuttle Route")) {
            sectionHeader = "Blue Shuttle Route from " + this.selectedEventTime;
        } else {
            sectionHeader = this.lineName + " from " + this.selectedEventTime;
        }

        this.lineLocation.getInt("sort", -1);
        DateHelper.intizeYMDHM(new Date());

        //Collect the stops of the selected line from the selected departure on
        for (Location location : HIHelper.getLocationsForTheme(this.theme)) {

            // The whole day's schedule: the sort filter below keeps the selected departure and
            // later ones, whatever date the list screen had selected.
            List<JSONObject> events = HIScheduleItem.getEventSchedule(location, false);

            for (JSONObject event : events) {
                String title = ItemJSON.getString(event, "title", null);

                // Only events whose title exactly matches the line title are kept.
                if (!StringHelper.isSame(title, this.lineName)) {
                    continue;
                }

                long eventSort = ItemJSON.getLong(event, "sort", -1);
                // A missing sort value, read as -1, is dropped, as is any departure earlier than
                // the chosen one.
                if (eventSort == -1 || eventSort < selectedSort) {
                    continue;
                }

                // Works on a copy, so renaming the title leaves the schedule's own event object
                // unchanged.
                JSONObject copy = new JSONObject();
                copy.putAll(event);

                // Each row is named after its stop, and the sort value is kept for ordering.
                ItemJSON.setString(copy, "title", location.getTitle());
                ItemJSON.setLong(copy, "sort", eventSort);
                items.add(new HIScheduleItem(copy));
            }

        }

        // After sorting, only the first row gets the section header.
        HIScheduleItem.filterAndSortScheduleItems(this.items, null);


        for(AbstractItem item : this.items) {
            if(item instanceof HIScheduleItem) {
                ((HIScheduleItem)item).sectionHeader = sectionHeader;
                break;
            }
        }

    }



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

        this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.items, null);
        // Rows are disabled and their arrow is hidden; this screen has no list-click handler.
        this.listViewAdapter.enabled = false;

        StandardGraphics g = new StandardGraphics();
        g.setIconHidden(true);
        g.setSummaryHidden(true);
        g.setDistanceHidden(false);
        g.setArrowHidden(true);
        g.setStyled(false);
        this.listViewAdapter.setStandardGraphics(g);

        HIHolder h = new HIHolder();
        h.setDefaultIcon(HIHelper.iconForItem(this.theme));
        this.listViewAdapter.setStandardHolder(h);

        this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
        this.uiListView.setAdapter(this.listViewAdapter);

        HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
        HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);

        UIHelper.makeVisible(this.uiRightButton, true);
    }


    public void uiRightButton_onClick(Button _button) {
        // Opens the bus map.
        HIHelper.goBusMap(this);
    }

}
