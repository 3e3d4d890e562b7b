/*
 * Shows the ferry schedule for one departure point: a horizontal strip of dates above a list
 * holding the chosen departure location and the next matching sailing for each of its routes.
 * onCreate loads the ferry theme and its locations and builds the date strip. Each onResume works
 * out the departure point from the current tab's stored GUID and rebuilds the rows for the date
 * picked in the strip. Picking another date calls onRVDateChange, which rebuilds the same row list
 * and refreshes the list adapter. Tapping the location row opens the picker screen, and tapping a
 * sailing opens its detail screen.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.syvito.common.LocationHelper;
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

/**
 * Implements the date listener so the date strip can hand the user's choice back here; all state
 * sits in fields filled by _configureData and rebuilt by _updateItems.
 */
public class ActivityHIFerry extends AbstractActivityHIDrawerBasic implements RVAdapter.RVDateChangeListener {

    // CONTROLS
    public View uiView;
    public ListView uiListView;
    // NAV
    public View uiNavView;
    public ImageView uiNavIcon;
    public TextView uiNavTitle;
    public ImageButton uiOpenCloseButton;

    /**
     * Bound from the layout, then hidden in onCreate and not shown again in this class.
     */
    public TextView uiUpdateStatus;

    //--------------------------------------------------
    // DATA MEMBERS
    //--------------------------------------------------
    TabHIFerry tab;
    /**
     * Set only when the theme titled "Ferry Schedule" is found; later steps log and return when it
     * is null.
     */
    Theme theme;
    /**
     * The theme's locations sorted by distance then title; stays null if the theme lookup fails.
     */
    List<Location> locations;
    /**
     * Rows for the list: the departure location first, then at most one sailing per matching
     * location, or a single placeholder row.
     */
    List<AbstractItem> items;
    /**
     * Chosen by _updateLocation, either from the tab's stored GUID or as the first sorted
     * location.
     */
    LocationDB location; // departure location

    RecyclerView rvView;
    /**
     * Holds the dates in the strip and the selectedDate that _updateItems reads.
     */
    RVAdapter rvAdapter;

    //--------------------------------------------------
    // GENERAL
    //--------------------------------------------------

    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);
        AbstractTab.commonActivityIntentSetup(this, this.getIntent());

        try {
            // The tab carries the selected ferry location GUID, which _updateLocation reads and
            // onDestroy clears. With no tab, onCreate returns before any layout is set.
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

        this.setContentView(R.layout.hi_wrapper_whatson);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        UIHelper.makeVisible(this.uiUpdateStatus, false);

        // Data is loaded here, but the rows are not built until onResume calls _updateData.
        this._configureDrawerData();
        this._configureDrawerUI();
        this._configureData();
        this._configureRecyclerView();

        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        PostHelper.onCreate(this);
    }

    private void _configureRecyclerView() {


        this.rvView = findViewById(R.id.uiSliderHorizontalListView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvView.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManagerHorizontal = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvView.setLayoutManager(layoutManagerHorizontal);

        // The adapter gets this activity as its RVDateChangeListener, which is how date taps reach
        // onRVDateChange.
        this.rvAdapter = new RVAdapter(this);
        rvView.setAdapter(this.rvAdapter);
    }

    // interface - called from RVAdapter when a date is selected
    @Override
    public void onRVDateChange(Date _date) {

        // rvAdapter is only set once _configureRecyclerView has run.
        if (this.rvAdapter == null) {
            return;
        }

        // The date is stored in the adapter first because _updateItems reads
        // rvAdapter.selectedDate to choose the weekday and the today-only schedule.
        this.rvAdapter.setSelectedDate(_date);
        this._updateItems();
        // Only a refresh is needed: _updateItems refills the same list object instead of creating
        // a new one.
        this.listViewAdapter.notifyDataSetChanged();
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
        this._updateData();

        // UPDATE THE UI
        this._updateSliderDates();
        // A new list adapter is built on every resume over the rows rebuilt above;
        // _updateSliderDates also calls _updateItems, so the rows are built twice on each resume.
        this._configureUI();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        // _updateLocation writes section headers onto the theme's location objects, so they are
        // cleared here and do not stay on those objects after this screen closes.
        LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(this.theme));

        if (this.tab != null) {
            // With the GUID cleared, the next opening falls back to the first location with the
            // "Please select" header.
            this.tab.setSelectedFerryLocationGUID(null);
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

    //--------------------------------------------------
    // OVERRIDES
    //--------------------------------------------------
    @Override
    protected boolean isOK() {
        // Both lists stay null when _configureData returns early because the theme or its
        // locations are missing.
        if (this.locations == null) {
            LogHelper.error(true, this, "isOK", "locations == null");
            return false;
        } else if (this.items == null) {
            LogHelper.error(true, this, "isOK", "items == null");
            return false;
        }
        return true;
    }

    //--------------------------------------------------
    // EVENT_HANDLERS
    //--------------------------------------------------

    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED",
                "_listView=", _listView, "_item=", _item);

        // The departure row at the top is a location, so tapping it opens the picker instead of a
        // detail screen.
        if (_item instanceof Location) {
            Intent intent = new Intent();
            intent.setClass(this, ActivityHIFerrySelect.class);
            this.startActivity(intent);
            return;
        }

        if (_item instanceof HIScheduleItem) {
            HIScheduleItem eventItem = (HIScheduleItem)_item;
            Intent intent = new Intent();
            // These extra keys are the ones ActivityHIFerryDetail reads in onCreate; the GUID
            // comes from the item's merged location and event data.
            intent.putExtra("IKEY_LOCATION_GUID", eventItem.getGUID());
            intent.putExtra("IKEY_EVENT_TIME", eventItem.getString("event_time", ""));
            intent.setClass(this, ActivityHIFerryDetail.class);
            this.startActivity(intent);
            return;
        }

        // Any row that is neither type ends here with only an error logged.
        LogHelper.error(true, this, "uiListView_onItemClick",
                "unexpected type for _item", "class=", _item.getClass());
    }

    //--------------------------------------------------
    // DATA
    //--------------------------------------------------

    protected void _updateSliderDates() {
        if (this.locations == null) {
            return;
        }
        

        Date todayDate = null;

        String todayDateISO = DateHelper.isoFormatDate(todayDate);
        int MAX = 14;
        List<Date> dates = new ArrayList();
        // Fills the strip with 14 consecutive days: loop 0 adds todayDate itself and loop 13 adds
        // the day 13 days later.
        for (int loop = 0; loop < MAX; loop++) {
            Date dt = DateHelper.addDays(todayDate, loop);
            dates.add(dt);
        }

        if (this.rvAdapter != null) {
            this.rvAdapter.setItems(dates);
        }


        // The strip's dates changed, so the rows are rebuilt for its selected date.
        this._updateItems();
    }

    protected void _configureData() {

        this.theme = HIHelper.getThemeByTitle("Ferry Schedule");
        if (this.theme == null) {
            LogHelper.error(true, this, "_configureData",
                    "UNEXPECTED MISSING THEME=", "Ferry Schedule");
            return;
        }
        DAB.analyticsTrackGeneral("Ferry");
        DAB.analyticsTrackTheme(this.theme);

        this.locations = new ArrayList();
        List<Location> locs = HIHelper.getLocationsForTheme(this.theme);
        if (locs == null) {
            LogHelper.error(true, this, "_configureData", "no locations for theme?",
                    "theme=", "Ferry Schedule");
            return;
        }
        this.locations.addAll(locs);
        // Sorting matters because, with no stored GUID, _updateLocation takes the first entry as
        // the departure point.
        LocationHelper.sortByDistanceTitle(this.locations);

        // Created last, so any early return above leaves items null and isOK fails.
        this.items = new ArrayList();
    }

    protected void _updateData() {

        if (this.locations == null) {
            return;
        }
        if (this.items == null) {
            return;
        }
        if (this.tab == null) {
            return;
        }

        // Must run after _updateLocation: _updateItems returns at once while location is null.
        this._updateLocation();
        this._updateItems();
    }

    protected void _updateLocation() {
        if (this.locations == null) {
            return;
        }
        if (this.items == null) {
            return;
        }
        if (this.tab == null) {
            return;
        }
        String guid = this.tab.getSelectedFerryLocationGUID();
        // A null GUID means no departure point has been stored on the tab yet.
        if (guid == null) {
            // If user opens this tab for 1st time, the location won't be set,
            // so OK to set to 1st in list
            if (this.locations.size() > 0) {
                // The cast assumes the theme's locations are LocationDB objects; the header asks
                // the user to choose a point.
                this.location = (LocationDB)this.locations.get(0);
                this.location.setSectionHeader(Translations.translate("Please select your departure point:", "lHISelectYourDeparturePoint"));
            }
        } else {
            // Looked up by GUID, not in the sorted list, so the point can be one that the list
            // does not hold.
            this.location = (LocationDB) HIHelper.getLocationByGUID(guid);
            if (this.location != null) {
                this.location.setSectionHeader(Translations.translate("Selected departure point is:", "lHIYourSelectedDeparturePoint"));
            }
        }
        // Only logged; location stays null and _updateItems then builds no rows.
        if (this.location == null) {
            LogHelper.error(true, this, "unexpected no departure point (this.location)");
        }
    }

    protected void _updateItems() {

        if (this.locations == null) {
            return;
        }
        if (this.location == null) {
            return;
        }
        if (this.items == null) {
            return;
        }
        if (this.tab == null) {
            return;
        }

        Date todayDate = null;
        if (this.rvAdapter != null) {
            // Without the adapter the date stays null and is passed on to the date helpers as is.
            todayDate = this.rvAdapter.selectedDate;
        }
        boolean today = DateHelper.isToday(todayDate);
        // Cleared and refilled in place so any holder of this list sees the new rows.
        this.items.clear();
        JSONObject structd;
        String dow;
        String arrival_title;
        String title;
        List<JSONObject> eventdl;
        for (Location loc: this.locations) {

            // Only locations with the same title as the departure point are read, so several
            // routes leaving one point can each add a row.
            if (!StringHelper.isSame(loc.getTitle(), this.location.getTitle())) {
                continue;
            }
            structd = HIHelper.getStructured(loc);
            // The weekday number as text, matched below against each event's day list.
            dow = "" + DateHelper.isoWeekDay(todayDate);
            arrival_title = ItemJSON.getString(structd, "arrival_title", "");
            title = ItemJSON.getString(structd, "route", "");

            // The today flag goes to getEventSchedule along with the location.
            eventdl = HIScheduleItem.getEventSchedule(loc, today);

            for (JSONObject eventd: eventdl) {
                int sort = ItemJSON.getInt(eventd, TabHIFerry.IKEY_SORT, 0);
                // A sort value of -1 marks an event to skip.
                if (sort==-1) {
                    LogHelper.debug(true, this, "no sort", "eventd=", eventd);
                    continue;
                }

                String day_list = ItemJSON.getString(eventd, TabHIFerry.IKEY_EVENT_DAYS, null);
                // A missing or empty day list lets the event through. Otherwise it is a plain
                // substring test: with dow "6" and day_list "12345", indexOf gives -1 and the
                // event is skipped.
                if ((StringHelper.isNotEmpty(day_list)) && (day_list.indexOf(dow)==-1)) {
                    LogHelper.debug(true, this, "event day not found", "eventd=", eventd);
                    continue;
                }
                JSONObject d = new JSONObject();
                // Event values are added after the location's, so on a shared key the event's
                // value wins.
                d.putAll(loc.getD());
                d.putAll(eventd);
                HIScheduleItem item = new HIScheduleItem(d);
                // The row's title is the route from the location's structured data, not the
                // event's own title.
                item.setString("title", title);
                this.items.add(item);
                // The break keeps at most one sailing per location: the first one, in
                // getEventSchedule order, that passes both checks.
                break;
            }
        }
        // After filtering and sorting, only the first schedule item gets the "next scheduled
        // ferry" header.
        HIScheduleItem.filterAndSortScheduleItems(this.items, null);
        for (AbstractItem itembase: this.items) {
            if (!(itembase instanceof HIScheduleItem)) {
                continue;
            }
            HIScheduleItem item = (HIScheduleItem)itembase;
            item.sectionHeader = Translations.translate("The next scheduled ferry is:",
                    "lHINextFerryArrives");
            break;
        }
        // A placeholder row keeps the header and a "no further ferries" message on screen when
        // nothing is left.
        if (this.items.isEmpty()) {
            ItemJSON item = new ItemJSON();
            this.items.add(item);
            item.setString("title", Translations.translate("No further ferries scheduled from this departure point today",
                            "lHINoFurtherFerries"));
            item.setString("_sectionHeader", Translations.translate("The next scheduled ferry is:",
                        "lHINextFerryArrives"));
        }
        // put the departure location at the top
        this.items.add(0, this.location);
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

        // The adapter is built over the same items list that _updateItems refills, which lets
        // onRVDateChange refresh it with notifyDataSetChanged.
        this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.items, null);
        StandardGraphics graphics = new StandardGraphics();
        // Rows hide icon and summary but show distance, without the styled look.
        graphics.setIconHidden(true);
        graphics.setSummaryHidden(true);
        graphics.setDistanceHidden(false);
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
