package com.syvito.clients;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvito.android.AbstractITAdapter;
import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.RVAdapter;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Events list with a horizontal date slider. Picking a day keeps only the tab locations whose
 * event_start..event_end range covers it. Dates are handled as ISO day strings like "2019-03-02",
 * which sort correctly as plain text.
 */
public class ActivityFKEvents
  extends AbstractActivityFKDrawerBasic
  implements
    AdapterView.OnItemClickListener,
    AbstractITAdapter.Delegate,
    RVAdapter.RVDateChangeListener
{
  // ==========================================================================
  // data
  // ==========================================================================

  // the list of locations filtered by the selected date
  List<Location> locations;

  // the adapter for converting locations into visible items
  // provided by our tab's getLocationsListItemAdpater
  private AbstractItemAdapter locationsListItemAdpater;

  // ==========================================================================
  // UI
  // ==========================================================================

  // navigation drawer object
  public AppDrawer appDrawer;

  // banner related views
  public TextView uiTitleView;
  public ImageView uiBannerImageView;

  // search edittext
  private EditText searchEditText;

  // progress spinner
  private ProgressDialog progressDialog = null;

  // the listview adapter for locations
  private ITTAdapter topListAdapter;

  // recycler view related
  RecyclerView rvView = null;
  String selectedDate;
  RVAdapter rvAdapter;
  List<Date> dates;

  // info panel related
  public ImageButton uiInfoImageButton;

  // app bar related views
  public TextView uiNavTitle;

  // our tab that got us here
  AbstractTab tab;

  // ==========================================================================
  // Activity lifecycle 
  // ==========================================================================

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // These are created before super.onCreate runs.
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(savedInstanceState);

    // configure our layout and force portrait orientation
    if (App.instanceApp.isFK()) {
      if (FKHelper.isSmall(this)) {
        setContentView(R.layout.fk_events_wrapper_320);

      } else {
        setContentView(R.layout.fk_events_wrapper_414);
      }
    } else {
      setContentView(R.layout.theme_list);
    }
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // configure ourself to handle push notifications
    PostHelper.onCreate(this);

    // make sure we have a current tab
    this.tab = AbstractTab.getCurrentTab();
    // Everything below depends on this.tab, so without it the rest of setup is skipped.
    if (this.tab == null) {
      LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",this.tab);
      return;
    }

    // grab our intent to read passed in data
    Intent intent = this.getIntent();

    // apply cached views
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    // grab our selected date and list of locations
    this.selectedDate = DateHelper.isoFormatDate(null);
    // Starts as today's ISO day; onResume sets it to the day the slider highlights.
    this.locations = new ArrayList<Location>();

    // configure our list view and adapter - we have no items to start
    this.locationsListItemAdpater = this.tab.getLocationsListItemAdpater();
    // The adapter holds this.locations itself. _updateLocations refills that same list in place
    // and never reassigns it, so the adapter always sees the current contents.
    this.topListAdapter = new ITTAdapter(R.layout.fk_itt,this,this.locations,this);
    this.topListAdapter.setNoResultsMessage(this.tab.getNoResultsMessage());
    ListView listView = (ListView)findViewById(R.id.list);
    listView.setAdapter(this.topListAdapter);
    listView.setOnItemClickListener(this);

    //
    // apply branding
    //

    // background main view, banner, and root listview
    App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
    App.instanceApp.setupListView(listView);

    // get our title we were given
    String _title = intent.getStringExtra("AbstractTab.title");
    // The extra set by TabFKEvents.startActivity wins. A missing or empty value falls back to the
    // tab title.
    if (StringHelper.isEmpty(_title)) _title = this.tab.getTitle();

    // set our title in banner and navigation titlebar
    if (this.uiTitleView != null) this.uiTitleView.setText(_title);
    UIHelper.setNavTitle(this,this.uiNavTitle,_title);

    // configure the sidebar navigation drawer
    this.appDrawer = App.instanceApp.configureDrawer(this);
    this.appDrawer.configureData();
    this.appDrawer.configureUI();

    //
    // analytics
    //

    DAB.analyticsTrackTheme(this.tab.getTheme());
  }

  // called each time this activity becomes visible
  @Override
  protected void onResume()
  {
    LogHelper.debug(true,this,"onResume","called");
    if (this.tab == null) {
      super.onResume();
      return;
    }
    // Order matters: the slider adapter must exist before _updateSliderDates pushes dates into it.
    // Each resume builds a new RVAdapter, whose selection starts at now.
    _configureRecyclerView();
    _updateSliderDates();
    // Filters by the day the slider highlights, where setItems may have moved its selection.
    this.selectedDate = DateHelper.isoFormatDate(this.rvAdapter.selectedDate);
    _updateLocations();
    super.onResume();
  }

  @Override
  protected void onDestroy()
  {
    LogHelper.debug(true,this,"onDestroy","called");
    PostHelper.onDestroy(this);
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  //
  // AdapterView.OnItemClickListener
  //  since we implement this, our topList ListView callsback if we are marked as the onItemClickListener
  //

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    LogHelper.debug(true,this,"onItemClick","position=",position);
    // A position past the end of locations is logged, not opened.
    if (position < this.locations.size()) {
      Location location = this.locations.get(position);
      // The detail activity reads the chosen location from the tab, so it has to be set before
      // launching.
      this.tab.setLocation(location);
    
      Intent intent = new Intent();
      intent.setClass(this,ActivityFKDetail.class);
      startActivity(intent);

    } else {
      LogHelper.error(true,this,"onItemClick","ERROR - out of bounds",
        "position=",position,
        "locations.size=",this.locations.size());
    }
  }

  //
  // AbstractITAdapter.Delegate
  // called by adapter to get an item object based on a position in our list
  //

  @Override
  public AbstractItemAdapter getItemAdapter()
  {
    return this.locationsListItemAdpater;
  }

  //
  // called when posted items have been updated
  //

  public void onPostItemsUpdated(Intent intent)
  {
    if (this.topListAdapter != null) {
      this.topListAdapter.notifyDataSetChanged();
    }
  }

  // ==========================================================================
  // internals - RecyclerView
  // ==========================================================================

  private void _configureRecyclerView()
  {
    // get RecyclerView from the xml layout
    this.rvView = (RecyclerView)findViewById(R.id.uiSliderHorizontalListView);
    LogHelper.debug(true,this,"rvView=",this.rvView);

    // use a linear layout manager
    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
    this.rvView.setLayoutManager(layoutManager);
  
    // now setup RecyclerView to be horizontal
    LinearLayoutManager layoutManagerHorizontal = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
    // Horizontal and not reversed, so the earliest date sits at the left.
    this.rvView.setLayoutManager(layoutManagerHorizontal);

    // specify an adapter
    this.rvAdapter = new RVAdapter(this);
    this.rvView.setAdapter(this.rvAdapter);
  }

  // ==========================================================================
  // internals - RVDateChangeListener
  // ==========================================================================

  //
  // RVDateChangeListener
  // NOTE: since we implement RVDateChangeListener, when creating rvAdapter we peg ourself in `RVAdapter.context`
  //   this provides us a callback from when cells are selected
  // this callback updates:
  // - selectedDate = string format for currently selected day
  // - locations = list of locations that match the selectedDate
  // --

  @Override
  public void onRVDateChange(Date date)
  {
    // Clicks that arrive before the slider is configured are ignored.
    if (this.rvAdapter == null) return;

    // tell our adapter to show the specified date as selected
    this.rvAdapter.setSelectedDate(date);

    // regenerate our filtered locations based on the new date
    this.selectedDate = DateHelper.isoFormatDate(date);
    LogHelper.debug(true,this,"date=",date);
    _updateLocations();
  }

  // ==========================================================================
  // internals
  // ==========================================================================

  //
  // update our date slider options
  // --

  protected void _updateSliderDates()
  {
    // make sure we know what day we are currently on
    String todaysDate = DateHelper.isoFormatDate(null);

    // put the string dates in a set to avoid duplicates
    // example: "2019-03-02"
    HashSet<String> uniqueDates = new HashSet<String>();
    // Collects every calendar day from event_start to event_end. An event that began before today
    // contributes no days at all, even if it is still running.
    for (Location location : this.tab.getLocations()) {
      String startDate = location.getString("event_start",null);
      if (startDate == null) continue;

      // if past first day of show, skip
      if (todaysDate.compareTo(startDate) > 0) continue;

      // if end date is invalid, skip
      String endDate = location.getString("event_end",null);
      if (endDate == null) continue;

      // if start is after end, skip
      if (startDate.compareTo(endDate) > 0) continue;

      // create dates objects for start and end
      Date _startDate = DateHelper.parseIsoDate(startDate);
      Date _endDate = DateHelper.parseIsoDate(endDate);

      // walk start through end adding each day as a string to our list
      // NOTE: provide a MAX of 100 days to avoid infinite looping 
      for (int i = 0; i < 100; i++) {
        // The day is added before advancing, so an event with equal start and end still gives one
        // date. Each event adds at most 100 days, so a 150-day event gives only its first 100.
        uniqueDates.add(DateHelper.isoFormatDate(_startDate));

        _startDate = DateHelper.addDays(_startDate,1);
        if (_startDate.compareTo(_endDate) > 0) break;
      }
    }

    // grab our list of dates
    if (this.dates == null) {
      this.dates = new ArrayList<Date>();
    } else {
      // The list is reused. RVAdapter.setItems copies its contents, so clearing it here does not
      // touch the slider until setItems runs.
      this.dates.clear();
    }

    // convert unique dates back to `Date` objects
    Iterator<String> setIterator = uniqueDates.iterator();
    // The set merges the same day shared by several events into one entry. Set order is
    // unspecified, so the sort below is required.
    while(setIterator.hasNext()) {
      String value = setIterator.next();
      Date date = DateHelper.parseIsoDate(value);
      if (date != null) this.dates.add(date);
    }

    // sort our items
    Collections.sort(this.dates);

    // update our recyclerView adapter
    if (this.rvAdapter != null) {
      // rvAdapter is null only before _configureRecyclerView has run.
      this.rvAdapter.setItems(this.dates);
    }
  }

  //
  // update our locations - called from onResume and when the date slider changes
  // if selectDate is null, then include all locations
  // --

  protected void _updateLocations()
  {
    // grab the list objects we will be filling
    this.locations.clear();

    // determine if have featured
    boolean haveFeatured = false;

    // walk over all locations
    for (Location location : this.tab.getLocations()) {

      // get our dates -  null if there are none
      String event_start = location.getString("event_start",null);
      String event_end = location.getString("event_end",null);

      // separate locations between featured and normal
      // - we do this before date filtering so all locations are in the right name bucket
      if (location instanceof LocationDB) {
        // Headers are assigned before the date filter, so locations that are filtered out get one
        // too. haveFeatured is true if any tab location is featured, even one that is not shown.
        LocationDB locationDb = (LocationDB)location;
        if (locationDb.isFeatured()) {
          haveFeatured = true;
          locationDb.setSectionHeader("Featured");
        } else {
          locationDb.setSectionHeader("Events");
        }
      }

      // if null date then we always add
      if (this.selectedDate == null) {
        // A null selectedDate includes every location, dated or not.
        this.locations.add(location);

      // otherwise check if we are before/after the selectedDate
      // - locations without dates are excluded
      } else if (event_start != null && event_end != null &&
                 this.selectedDate.compareTo(event_end) <= 0 &&
                 this.selectedDate.compareTo(event_start) >= 0) {
        // Both ends are inclusive: "2019-03-02" matches an event from "2019-03-01" to
        // "2019-03-02".
        this.locations.add(location);
      }
    }

    // sort according to our virtual headers first
    Collections.sort(this.locations,new LocationHelper.FeaturedTitleComparator());

    // walk through and flag unique headers
    String lastSectionHeader = null;
    // Only the first location in each consecutive run with the same header keeps it; the rest are
    // cleared, so each heading shows once.
    for (Location location : locations) {
      if (!(location instanceof LocationDB)) continue;
      LocationDB locationDB = (LocationDB)location;
      String sectionHeader = locationDB.getString("_sectionHeader",null);        

      // if we don't have any featured, null out the header
      if (!haveFeatured) {
        // With no featured locations, no section headers are shown at all.
        locationDB.setSectionHeader(null);
        continue;
      }

      // if we have a new header, remember it (implicitly 'use' it)
      if (!StringHelper.isSame(lastSectionHeader,sectionHeader)) {
        lastSectionHeader = sectionHeader;

      // duplicate header, null it
      } else {
        locationDB.setSectionHeader(null);
      }
    }

    // log the fact we are now ready
    LogHelper.debug(true,this,"getLocations",
      "selectedDate=",this.selectedDate,
      "locations.size=",this.locations.size());

    // trigger the adapter to regenerate
    this.topListAdapter.notifyDataSetChanged();
  }

  // ==========================================================================
  // internals - holder customization
  // ==========================================================================

  @Override
  public void customizeHolder(StandardHolder holder)
  {
    // noop
  }
}
