/*
 * Shows a bus-schedule screen: one stop row followed by that stop's departures, for a day picked
 * from a sideways strip of dates. onCreate binds the views and builds the date strip. Each
 * onResume reloads the theme, the stop and the items, refills the strip, and wraps the items list
 * in a new list adapter. Picking a date rebuilds the same items list in place and refreshes the
 * list. A location update does the same, but only when the chosen stop changes. Tapping the stop
 * row opens the stop picker, and tapping a departure opens ActivityHIBusDetail with that
 * departure's details as intent extras.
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
 * onRVDateChange is this class's part of the RVAdapter.RVDateChangeListener interface.
 */
public class ActivityHIBus extends AbstractActivityHIDrawerBasic implements RVAdapter.RVDateChangeListener {

    public View uiView;

    public Button uiRightButton;

    public ListView uiListView;

    public ImageView uiNavIcon;
    public TextView uiNavTitle;
    public View uiNavView;

    RecyclerView rvView;

   public ImageButton uiOpenCloseButton;

    public Button uiTrackShuttleButton;
    public View uiTrackShuttleLayout;

    public TextView uiUpdateStatus;

    /**
     * The current tab; it holds the saved bus stop GUID that _updateLocation reads and onDestroy
     * clears.
     */
    TabHIBus tab;

    Theme theme;
    /**
     * The list shown on screen: the stop at index 0, then HIScheduleItem departures. The adapter
     * wraps this same instance, so _updateItems changes it in place and its callers must then
     * notify the adapter.
     */
    List<AbstractItem> items;
    /**
     * The stop whose schedule is shown; while it is null, _updateItems does nothing.
     */
    LocationDB location;
    private ITTAdapter listViewAdapter;
RVAdapter rvAdapter;


    public void onCreate(Bundle _bundle) {


        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        Intent intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);

        try {
            this.tab = (TabHIBus) AbstractTab.getCurrentTab();
            // On a null tab, onCreate returns before the layout is set, so onResume later finds
            // uiListView null and _configureUI stops after logging.
            if (this.tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
                return;
            }

        } catch (ClassCastException e) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);

        }

        this.setContentView(R.layout.hi_wrapper_whatson);

        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);


        UIHelper.makeVisible(this.uiUpdateStatus, false);

        // The strip must exist before onResume, where _updateSliderDates fills rvAdapter.
        _configureRecyclerView();


        if (this.uiTrackShuttleButton != null) {
            this.uiTrackShuttleButton.setText(Translations.translate("Click here to Track My Shuttle", "lHITrackMyShuttle"));

        }
        UIHelper.makeVisible(this.uiTrackShuttleLayout, true);


        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);


        PostHelper.onCreate(this);

    }

//Configure the RecyclerView
    private void _configureRecyclerView() {
        this.rvView = (RecyclerView) findViewById(R.id.uiSliderHorizontalListView);
        LinearLayoutManager  rvLinear= new LinearLayoutManager(
                getApplicationContext());
        this.rvView.setLayoutManager(rvLinear);

        // This horizontal manager replaces the one set just above, so the strip scrolls sideways.
        LinearLayoutManager rvLayoutManager
                = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        this.rvView.setLayoutManager(rvLayoutManager);

        // The adapter is given this activity, which is also the date-change listener.
        this.rvAdapter = new RVAdapter(this);
        this.rvView.setAdapter(this.rvAdapter);




    }
@Override
public void onRVDateChange(Date date) {
    // Ignores calls made before the strip adapter exists.
    if(this.rvAdapter==null)
        return;
    // The date is stored first because _updateItems reads rvAdapter.selectedDate to decide whether
    // the chosen day is today.
    this.rvAdapter.setSelectedDate(date);
    _updateItems();
    // No list adapter when _configureUI returned early, as with no "Bus Schedule" theme.
    if(this.listViewAdapter!=null)
        this.listViewAdapter.notifyDataSetChanged();
}

    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");


        // Order matters: the theme must load before the stop and items, and the items before
        // _configureUI wraps them. _updateSliderDates rebuilds the items again, using the strip's
        // current date.
        _configureData();
        _updateData();
        _updateSliderDates();
        _configureUI();// updates ui with results

        _configureDrawerData();
        _configureDrawerUI();


        super.onResume();
    }

    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        // Clears the section headers that _updateLocation set on the theme's stops.
        LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(this.theme));


        if (this.tab != null) {
            // With no saved GUID, the next visit falls back to the first stop in distance order.
            this.tab.setSelectedBusLocationGUID(null);
        }

        System.gc();

        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);

    }

    /**
     * Passes only when both the tab and the theme are set.
     */
    protected boolean isOK() {
        if (this.tab == null) {
            LogHelper.error(true, this, "isOK", "tab == null");
            return false;
        }
        if (this.theme == null) {
            LogHelper.error(true, this, "isOK", "theme == null");
            return false;
        }
        return true;
    }



    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

        // The stop row opens the stop picker, a departure row opens the detail screen, and any
        // other type is logged and ignored.
        if (_item instanceof Location) {

            Intent intent = new Intent();
            intent.setClass(ActivityHIBus.this, ActivityHIBusSelect.class);
            this.startActivity(intent);

        } else
        if (_item instanceof HIScheduleItem) {
            HIScheduleItem item = (HIScheduleItem)_item;
            JSONObject d = item.getD();

            Intent intent = new Intent();
            // ActivityHIBusDetail.onCreate reads these extras. IKEY_SORT is the departure's sort
            // value, or -1 when it has none, and the detail screen uses it as a lower bound.
            intent.putExtra("IKEY_LOCATION_GUID", this.location.getGUID());
            intent.putExtra("IKEY_LINE", item.getTitle());
            intent.putExtra("IKEY_EVENT_TIME", item.getString("event_times", ""));
            intent.putExtra("IKEY_SORT", ItemJSON.getLong(d, "sort", -1));
            intent.setClass(ActivityHIBus.this, ActivityHIBusDetail.class);
            this.startActivity(intent);

        } else {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
            return;
        }
    }


protected void _updateSliderDates(){

    //Add a set of dates to the slider, starting today
    List<Date> dates = new ArrayList<>();
    DateHelper.isoFormatDate(null);
    // Offsets 0 to 13, so the last entry is 13 days after the first.
    int days_to_go = 14;
    for (int i = 0; i < days_to_go; i++) {
        Date d = DateHelper.addDays(null, i);
        dates.add(d);


    }
    if (this.rvAdapter != null) {
        this.rvAdapter.setItems(dates);
    }

    // The items are rebuilt so they match the strip's selected date.
    this._updateItems();
}


    protected void _configureData() {

        this.theme = HIHelper.getThemeByTitle("Bus Schedule");
        // A missing theme returns before items is replaced, so items keeps the previous list or
        // stays null. _updateItems and _configureUI then skip on the null theme.
        if (this.theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Bus Schedule");
            return;
        }
        DAB.analyticsTrackGeneral("Bus");
        DAB.analyticsTrackTheme(this.theme);
        // A new list on each resume; _configureUI then builds an adapter over it.
        this.items = new ArrayList<AbstractItem>();

    }

    protected void _updateData() {

        this._updateLocation();
        this._updateItems();
    }

    protected void _updateLocation() {
        if (this.tab == null) return;
        if (this.theme == null) return;
        String busLocationGUID = this.tab.getSelectedBusLocationGUID();
        // Without a saved GUID, the first stop after sortByDistanceTitle is used, with a prompt
        // header. If the theme has no stops, location keeps its earlier value. With a saved GUID,
        // a failed lookup sets location to null.
        if(busLocationGUID == null) {
            ArrayList<Location> locations = new ArrayList<Location>();
            // The sort works on this new list, so the theme's own list keeps its order.
            locations.addAll(HIHelper.getLocationsForTheme(this.theme));
            LocationHelper.sortByDistanceTitle(locations);
            if(locations.size() > 0) {
                this.location = (LocationDB) locations.get(0);
                this.location.setSectionHeader(Translations.translate("Please select your shuttle stop", "lHISelectYourStop"));
            }
        } else {
            this.location = (LocationDB) HIHelper.getLocationByGUID(busLocationGUID);
            if(this.location != null) {
                this.location.setSectionHeader(Translations.translate("Your selected shuttle stop is:", "lHIYourSelectedBusStop"));
            }
        }
        if(this.location == null) {
            LogHelper.error(true, this, "unexpected no lineLocation");
        }
    }


    protected void _updateItems() {

        if (this.tab == null) return;
        if (this.location == null) return;
        if (this.theme == null) return;

        this.items.clear();

        // Without the strip, the check falls back to DateHelper.isToday(null).
        boolean isToday;
        if(this.rvAdapter!=null){

          isToday=  DateHelper.isToday(this.rvAdapter.selectedDate);

        } else {
            isToday = DateHelper.isToday(null);
        }

        int currentHour = DateHelper.getHour(null);

        // Only the stop and the today flag reach the schedule, so every date other than today
        // yields the same events here.
        List<JSONObject> events = HIScheduleItem.getEventSchedule(this.location, isToday);
        for (JSONObject event : events) {
            HIScheduleItem item = new HIScheduleItem(event, true);

            String title = ItemJSON.getString(event, "title", null);
            //Today the green route is left out before 7:00 and after 23:59
            if (StringHelper.isSame(title, "Green Shuttle Route")) {

                // For example, at hour 6 on today the green route is dropped, and at hour 7 it is
                // kept. On any other day it is always kept.
                if(isToday) {
                    if (currentHour < 7 || currentHour > 23) {
                        continue;
                    }
                }
            }

            this.items.add(item);

        }

        HIScheduleItem.filterAndSortScheduleItems(this.items, null);


        // After sorting, only the first departure gets the header.
        for(AbstractItem item : this.items) {
            if(item instanceof HIScheduleItem) {

                ((HIScheduleItem)item).sectionHeader =
                        Translations.translate("The next shuttle is timetabled to depart at:", "lHINextBusDeparts");

                break;
            }
        }

        // The stop is added after filtering and sorting, so it stays at the top and the filter
        // never sees it.
        this.items.add(0, this.location);
    }

    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, this.uiView);

        if(this.uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
            return;
        }

        if(this.theme == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
            return;
        }

        if(this.items == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
            return;
        }


        // The adapter holds this.items itself. Later in-place changes therefore need
        // notifyDataSetChanged or notifyDataSetInvalidated.
        this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.items, null);

        StandardGraphics g = new StandardGraphics();
        g.setIconHidden(true);
        g.setSummaryHidden(true);

        g.setDistanceHidden(false);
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

    /**
     * Acts only once the list exists. It reruns the stop choice and rebuilds only when the GUID
     * changes; for example, with no saved stop, moving nearer to another stop changes the first
     * stop in distance order.
     */
    public void onPostLocationUpdated(Intent _intent) {
        if(this.location == null) return;
        if(this.listViewAdapter == null) return;
        String oldGUID = this.location.getGUID();
        this._updateLocation();
        // _updateLocation may have set location to null on a failed GUID lookup.
        if(this.location == null) return;
        if(StringHelper.isSame(oldGUID, this.location.getGUID())) return;
        this._updateItems();
        this.listViewAdapter.notifyDataSetInvalidated();
    }

    public void uiTrackShuttleButton_onClick(Button _button) {
        // Opens an external web page for live shuttle tracking.
        HIHelper.goExternalWeb(this, "https://trackmyshuttle.com/a/hamilton/q");
    }


    public void uiRightButton_onClick(Button _button) {
        // Opens the bus map.
        HIHelper.goBusMap(this);
    }



}
