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
import com.syvito.common.AbstractDAB;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Screen listing upcoming events for the current subtheme of the "What's On" theme. A horizontal
 * date slider picks one day, or all days, and the list is rebuilt whenever the selected date
 * changes.
 */
public class ActivityHIEWhatsOn extends AbstractActivityHIDrawerBasic implements RVAdapter.RVDateChangeListener
{

	/**
	 * Passed as the third argument to every getEventSchedule call in this class, so the slider and
	 * the list draw on the same schedules.
	 */
	static int SLIPPAGE = 15;
	public static final String THEME_NAME = "What's On";

	// view references
	public View       uiView;
	public View       uiNavView;
	public TextView   uiUpdateStatus;
	public TextView   uiNavTitle;
	public ImageView  uiNavIcon;
	public ListView   uiListView;
	public ImageButton uiOpenCloseButton;

	// data
	public String   guid;
	private TabHIEWhatsOn tab;
	Theme      whatsOnTheme;
	List<Theme>    subthemes;
	List<LocationDB> locations;
	List<AbstractItem> items;
	List<Date>     dates;

	private ITTAdapter listViewAdapter;

	// date slider
	RVAdapter rvAdapter;
	RecyclerView rvView;


	// ****************************************************
	// ****************************************************
	// ****************************************************
	// **** AbstractActivity
	// ****************************************************
	// ****************************************************
	// ****************************************************

	@Override
	public void onCreate(Bundle _bundle)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_bundle);
		AbstractTab.commonActivityIntentSetup(this, this.getIntent());

		// get current tab
		try {
			// The tab is shared with ActivityHIEWhatsOnSelect, which writes the chosen subtheme
			// into it. If it is null or of another tab type, onCreate returns before any layout or
			// views are set.
			this.tab = (TabHIEWhatsOn)AbstractTab.getCurrentTab();
			if (this.tab == null)
			{ 
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
				return; 
			} // end if
		} // end try 
		catch (ClassCastException e)
		{ 
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);
			return; 
		} // end catch


		// configure ui
		this.setContentView(R.layout.hi_wrapper_whatson);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// configure drawer data/ui
		this._configureDrawerData();
		this._configureDrawerUI();

		// restore ui from bundle (if any)
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

		// finish configuring
		PostHelper.onCreate(this);
	} // onCreate

	/**
	 * Runs on every onResume and replaces rvAdapter each time, so the selected date comes from the
	 * new adapter.
	 */
	private void _configureRecyclerView() {
		this.rvView = (RecyclerView)this.findViewById(R.id.uiSliderHorizontalListView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
		this.rvView.setLayoutManager(layoutManager);

		// Horizontal and not reversed, so the sorted dates run left to right.
		LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		this.rvView.setLayoutManager(horizontalLayoutManager);

		// specify an adapter
		this.rvAdapter = new RVAdapter(this);
		this.rvView.setAdapter(this.rvAdapter);
	}

	// RecyclerView date click listener
	@Override
	public void onRVDateChange(Date _date) {
		// Guards against a click arriving before the adapter exists.
		if (this.rvAdapter == null) return;
		this.rvAdapter.setSelectedDate(_date);
		// Items are rebuilt before the list is notified, so the list shows the newly selected
		// date.
		_updateItems();
		this.listViewAdapter.notifyDataSetChanged();
	}


	@Override
	protected void onPause()
	{
		LogHelper.debug(true, this, "onPause", "called");

		// continue processing
		super.onPause();
	} // onPause


	@Override
	protected void onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");


		// get current theme values
		this._updateWhatsOnTheme();
		// Order matters: the parent theme must be known before subthemes, and the tab's current
		// theme must be valid before _configureData reads it.
		this._updateDataSubthemes();		// also sets current theme in tab (to one of its subthemes)

		// start configuring data
		this._configureData();

		// force ui refresh with this data
		this._configureUI();
		// Created after _configureData, so the slider dates computed there went to the previous
		// adapter, if there was one.
		this._configureRecyclerView();

		// finish processing
		this._updateUpdateStatus();

		// Runs again so the adapter created just above receives the dates and the items match its
		// selected date.
		this._updateSliderDates();
		if (this.rvAdapter != null) {
			this.rvAdapter.notifyDataSetChanged();
		}
		if (this.listViewAdapter != null) {
			this.listViewAdapter.notifyDataSetChanged();
		}

		super.onResume();
	} // onResume


	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		System.gc();
		super.onDestroy();
		PostHelper.onDestroy(this);
	} // onDestroy


	@Override
	protected void onSaveInstanceState(Bundle _bundle)
	{
		super.onSaveInstanceState(_bundle);
		// save ui to bundle
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	} // onSaveInstanceState


	// ****************************************************
	// ****************************************************
	// ****************************************************
	// **** uiListView
	// ****************************************************
	// ****************************************************
	// ****************************************************

	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		// The synthetic select row opens the subtheme picker; every other row opens a listing.
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

		// validate input
		if (!(_item instanceof AbstractItem))
		{ LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass()); return; }

		// check for activity select item
		if ((_item instanceof ItemJSON) && StringHelper.isSame(((ItemJSON)_item).getString("id", null), ActivityHIEWhatsOnSelect.TAB_ID))
		{
			// start activity selection
			Intent intent = new Intent();
			intent.setClass(this, ActivityHIEWhatsOnSelect.class);
			// Read back by ActivityHIEWhatsOnSelect as its nav title.
			intent.putExtra("IKEY_TITLE", "Select activity");
			this.startActivity(intent);
			return;
		} // end if

		// call out to helper
		HIHelper.goListing(this, (AbstractItem)_item, true);
	} // uiListView_onItemClick


	// ****************************************************
	// ****************************************************
	// ****************************************************
	// **** Callbacks
	// ****************************************************
	// ****************************************************
	// ****************************************************

	public void onPostStatusUpdated(Intent _intent)
	{
		this._updateUpdateStatus();
	} // onPostStatusUpdated


	@Override
	public void onPostDatabaseUpdated(Intent _intent)
	{
		// The items list is cleared and refilled in place, so the list adapter keeps pointing at
		// the same list.
		this._updateUpdateStatus();
		this._configureData();
		this._updateSliderDates();
		if (this.listViewAdapter != null) {
			this.listViewAdapter.notifyDataSetChanged();
		}
	} // onPostDatabaseUpdated


	// ****************************************************
	// ****************************************************
	// ****************************************************
	// **** Data
	// ****************************************************
	// ****************************************************
	// ****************************************************

	public void _updateUpdateStatus()
	{ 
		// sanity check
		if (this.uiUpdateStatus == null) return;
		// No data access object yet means no status to show.
		if (AbstractDAB.instance == null) return;

		// get update status from data access object
		String status = AbstractDAB.instance.getUpdateStatus();

		// check for empty status
		if (StringHelper.isEmpty(status))
		{
			// clear and hide update status bar
			UIHelper.makeVisible(this.uiUpdateStatus, false);
		} // end if
		else
		{
			// set and show update status bar
			this.uiUpdateStatus.setText(status);
			UIHelper.makeVisible(this.uiUpdateStatus, true);
		} // end else
	} // _updateUpdateStatus


	/**
	 * Order: theme, then subthemes (which may reset the tab's current theme), then that theme's
	 * locations, then slider dates and items.
	 */
	protected void _configureData()
	{
		this._updateWhatsOnTheme();
		this._updateDataSubthemes();
		this._updateLocations(); // locations of the current theme
		this._updateSliderDates();
		this._updateItems();
		DAB.analyticsTrackGeneral(THEME_NAME);
		if (this.whatsOnTheme != null) DAB.analyticsTrackTheme(this.whatsOnTheme);
	} // _configureData

	protected void _updateWhatsOnTheme() {
		// get parent theme by title
		this.whatsOnTheme = HIHelper.getThemeByTitle(THEME_NAME);
		if (this.whatsOnTheme == null) { LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", THEME_NAME); }
	} // _updateWhatsOnTheme


	/**
	 * Keeps the tab's current theme among the What's On subthemes. If it is null or foreign, "All
	 * Staff Activities" is preferred, then the first subtheme. With no subthemes the tab is left
	 * unchanged.
	 */
	protected void _updateDataSubthemes()
	{
		Theme theme = this.whatsOnTheme;

		// sanity check
		if (theme == null) { return; }

		// get all subthemes
		this.subthemes = HIHelper.getSubthemesOfTheme(theme);
		
		// must have some subthemes
		if ((this.subthemes == null) || (this.subthemes.isEmpty()))
		{ 
			LogHelper.error(true, this, "_get_locations", "UNEXPECTED MISSING SUBTHEMES=", this.whatsOnTheme); 
		} // end if
		else
		{ // have subthemes; check current theme
			// get current theme
			Theme currentTheme = this.tab.getCurrentTheme();

			// check if current theme is a valid subtheme
			if ((currentTheme == null) || (!this.subthemes.contains(currentTheme)))
			{ // current theme is NULL or invalid; try to find "All Staff Activities"
				for(Theme t : this.subthemes)
				{
					if (StringHelper.isSame(t.getTitle(), "All Staff Activities"))
					{ currentTheme = t; break; }
				} // end for

				// check if still need to find theme
				if (currentTheme == null) { currentTheme = this.subthemes.get(0); }

				// set found theme
				this.tab.setCurrentTheme(currentTheme);
			} // end if
		} // end else
	} // _updateDataSubthemes()


	/**
	 * Replaces the location list. Only database locations are kept, which later casts to
	 * LocationDB rely on.
	 */
	protected void _updateLocations()
	{
		// get current theme
		Theme theme = this.tab.getCurrentTheme();

		// sanity check
		if (theme == null) { return; }

		// setup
		this.locations = new ArrayList<LocationDB>();

		// start adding locations
		for(Location l : HIHelper.getLocationsForTheme(theme))
		{
			// skip non-database locations
			if (!(l instanceof LocationDB)) { continue; }

			// add location
			this.locations.add((LocationDB)l);
		} // end for
	} // _updateLocations

	/**
	 * Collects each distinct event_start from the current date on. ISO date strings compare in
	 * calendar order, so the string comparison skips past days. Strings that do not parse are
	 * dropped.
	 */
	protected void _updateSliderDates() {

		if (this.locations == null) return;

		// get current date
		String currentDate = DateHelper.isoFormatDate(null);

		// update dates
		HashSet<String> set = new HashSet<String>();
		for(LocationDB l : this.locations) {
			for(JSONObject e : HIScheduleItem.getEventSchedule(l, true, SLIPPAGE)) {
				// extract date
				String date = ItemJSON.getString(e, "event_start", null);

				// skip past dates, and events with no date
				if (date == null || currentDate.compareTo(date) > 0) { continue; }

				set.add(date);
			}
		}

		if (this.dates == null) {
			this.dates = new ArrayList<Date>();
		}
		else {
			this.dates.clear();
		}

		for(String date : set) {
			Date d = DateHelper.parseIsoDate(date);
			if (d != null) {
				this.dates.add(d);
			}
		}
		// epoch entry selects all dates
		this.dates.add(DateHelper.epoch());

		// Epoch precedes every event date, so the all-dates entry sorts first in the slider.
		Collections.sort(this.dates);

		if (this.rvAdapter != null) {
			this.rvAdapter.setItems(this.dates);
		}

		this._updateItems();
	}

	// builds the items and sections based on the current theme and selected date
	protected void _updateItems()
	{
		// sanity check
		if (this.locations == null) return;

		// get and reset items
		if (this.items == null) { this.items = new ArrayList<AbstractItem>(); }
		else { this.items.clear(); }

		// With no slider yet, a null date means the current date, because isoFormatDate(null)
		// formats the current date.
		if (this.rvAdapter == null) this._updateItemsOnDate(null);
		else if (DateHelper.isEpoch(this.rvAdapter.selectedDate)) this._updateItemsAllDates();
		else this._updateItemsOnDate(this.rvAdapter.selectedDate);

		// add activity select item to top of list
		ItemJSON i = new ItemJSON();
		// Inserted after the schedule items are filtered and sorted, so it stays at the top and
		// the date header stays on the first event. Needs a non-null current theme.
		this.items.add(0, i);
		i.setString("id", ActivityHIEWhatsOnSelect.TAB_ID); // used for activity select
		i.setString("title", this.tab.getCurrentTheme().getTitle());
		i.setString("_sectionHeader", "Select Activity:");
	} // _updateItems


	/**
	 * Groups events by event_start in ascending order, with a header on each day's first item.
	 * Past days are not skipped here. Schedules are fetched once per location for every date.
	 */
	protected void _updateItemsAllDates()
	{
		// setup
		HashSet<String> seenDates = new HashSet<String>();

		for(Location _location : this.locations)
		{
			// get _location as db location
			LocationDB l = (LocationDB)_location;

			for(JSONObject e : HIScheduleItem.getEventSchedule(l, true, SLIPPAGE))
			{
				// collect event date, if it has one
				String date = ItemJSON.getString(e, "event_start", null);
				if (date != null) seenDates.add(date);
			} // end for
		} // end for

		// get seen dates as sorted list
		List<String> dates = new ArrayList<String>(seenDates);
		Collections.sort(dates);

		// iterate, in date order
		for(String date : dates)
		{
			// setup
			Date _date = DateHelper.parseIsoDate(date);
			List<AbstractItem> dateItems = new ArrayList<AbstractItem>();

			// start adding events for this date
			for(Location _location : this.locations)
			{
				// get _location as db location
				LocationDB l = (LocationDB)_location;

				for(JSONObject e : HIScheduleItem.getEventSchedule(l, DateHelper.isToday(_date), SLIPPAGE))
				{
					// skip dates that don't match
					String d = ItemJSON.getString(e, "event_start", null);
					if (!StringHelper.isSame(date, d)) { continue; }

					// wrap event data with its item data
					JSONObject ie = new JSONObject();
					// Event fields are added last, so they overwrite location fields with the same
					// key.
					ie.putAll(l.getD());
					ie.putAll(e);

					// create combined event/theme item
					AbstractItem item = new HIScheduleItem(ie);
					dateItems.add(item);
				} // end for
			} // end for

			// filter and sort day's items
			HIScheduleItem.filterAndSortScheduleItems(dateItems, null);

			// apply date section to day's 1st schedule item
			if (!dateItems.isEmpty())
			{
				// Abbreviated weekday and month plus an unpadded day number, in the default
				// locale.
				SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d");
				((HIScheduleItem)dateItems.get(0)).sectionHeader = formatter.format(DateHelper.parseIsoDate(date));
			} // end if

			// move date schedules to global item list
			items.addAll(dateItems);
		} // end for
	} // _updateItemsAllDates


	/**
	 * A null date means the current date. The filter and sort cover the whole items list, which
	 * holds only schedule items at this point.
	 */
	protected void _updateItemsOnDate(Date date)
	{
		// prepare params
		String s = DateHelper.isoFormatDate(date);

		for(Location _location : this.locations)
		{
			// get _location as db location
			LocationDB l = (LocationDB)_location;

			for(JSONObject e : HIScheduleItem.getEventSchedule(l, DateHelper.isToday(date), SLIPPAGE))
			{
				// skip dates that don't match
				String d = ItemJSON.getString(e, "event_start", null);
				if (!StringHelper.isSame(s, d)) { continue; }

				// wrap event data with its item data
				JSONObject ie = new JSONObject();
				ie.putAll(l.getD());
				ie.putAll(e);

				// create combined event/theme item
				AbstractItem item = new HIScheduleItem(ie);
				items.add(item);
			} // end for
		} // end for

		// filter and sort day's items
		HIScheduleItem.filterAndSortScheduleItems(this.items, null);

		// apply date section to day's 1st schedule item
		if (!this.items.isEmpty())
		{
			SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d");
			((HIScheduleItem)this.items.get(0)).sectionHeader = formatter.format(DateHelper.parseIsoDate(s));
		} // end if
	} // _updateItemsOnDate


	// ****************************************************
	// ****************************************************
	// ****************************************************
	// **** UI
	// ****************************************************
	// ****************************************************
	// ****************************************************

	protected void _configureUI()
	{
		// initialize background uiView
		HIHelper.setupBackgroundView(this, this.uiView);

		// sanity check
		if (uiListView == null) { LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); return; }
		// Returns before an adapter exists if data was not loaded. The list then stays empty until
		// a later call.
		if (locations == null) { LogHelper.error(true, this, "_configureUI", "unexpected locations=null"); return; }
		if (items == null) { LogHelper.error(true, this, "_configureUI", "unexpected items=null"); return; }
		if (this.tab == null) { return; }


		// create and initialize adapters
		if (this.listViewAdapter == null) {
      this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.items, null); 

			StandardGraphics graphics = new StandardGraphics();
			graphics.setIconHidden(true);
			graphics.setSummaryHidden(true);
			graphics.setDistanceHidden(false);
      graphics.setStyled(false);
			this.listViewAdapter.setStandardGraphics(graphics);

			HIHolder holder = new HIHolder();
			this.listViewAdapter.setStandardHolder(holder);

			this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));

			this.uiListView.setAdapter(this.listViewAdapter);
		}

		// The title is the current subtheme, not the parent theme.
		HIHelper.setNavTitle(this, this.uiNavTitle, tab.getCurrentTheme().getTitle());
		HIHelper.setNavIcon(this, this.uiNavIcon, this.whatsOnTheme);
	} // _configureUI


} // END CLASS
