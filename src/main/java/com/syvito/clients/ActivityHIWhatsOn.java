/*
 * Lists the What's On theme's scheduled events for one day, with a horizontal date slider above
 * the list. onCreate loads the theme's LocationDB entries and builds the slider. Each onResume
 * gathers the slider's dates from the event schedules, rebuilds the items for the selected day,
 * creates the list adapter on the first pass and refreshes the update-status line. Picking a date
 * calls onRVDateChange, which refills the same items list and notifies the adapter. Special events
 * for the day go at the top as web rows that open ActivityHIWeb, and other rows open their
 * listing.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jsonx.JSONObject;

public
class ActivityHIWhatsOn
extends AbstractActivityHIDrawerBasic
implements RVAdapter.RVDateChangeListener
{

	/**
	 * Used both to find the theme by title and as the general analytics name.
	 */
	public static final String THEME_NAME = "What's On";

	public String guid;
	 Theme theme;
	 /**
	  * The theme's locations, kept as LocationDB because event schedules are read from them.
	  */
	 List<LocationDB> locations;
	private ITTAdapter listViewAdapter;
	/**
	 * Rows for the selected day; they are cleared and refilled rather than replaced, since the
	 * list adapter keeps this same list.
	 */
	List<AbstractItem> items;
	RVAdapter rvAdapter;
	RecyclerView rvView;

	private TabHIWhatsOn tab;

                public View uiView;
                public ListView uiListView;
		                                         public ImageButton uiOpenCloseButton;
		                                         public TextView uiNavTitle;
		                                         public View uiNavView;
		                                         public ImageView uiNavIcon;
	                                           public TextView uiUpdateStatus;
	
	@Override
	@SuppressWarnings("deprecation")
	public
	void onCreate(Bundle _bundle)
	{
		DAB.createIfNeeded(this);		// just in case
		DABLL.createIfNeeded(this);		// just in case
		
		super.onCreate(_bundle);
		
		AbstractTab.commonActivityIntentSetup(this, getIntent());

		try
		{
			// The current tab must be a TabHIWhatsOn; a null tab or another type ends onCreate
			// before the layout is set.
			tab = (TabHIWhatsOn) AbstractTab.getCurrentTab();
			if (tab == null)
				{ LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); return; }
		}
		catch (ClassCastException e_)
			{ LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e_); return; }

		setContentView(R.layout.hi_wrapper_whatson);   // takes over for tab
		
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
		// _configureUI is not called here; onResume runs it after _updateItems has created the
		// items list it requires.
		_configureData();
		_configureDrawerData();
		_configureDrawerUI();
		_configureRecyclerView();

		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		PostHelper.onCreate(this);
	}

	private
	void _configureRecyclerView()
	{
		rvView = (RecyclerView) findViewById(R.id.uiSliderHorizontalListView);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		rvView.setLayoutManager(layoutManager);

		// The horizontal manager is the one left on the view, so the dates scroll sideways.
		LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		rvView.setLayoutManager(horizontalLayoutManager);

		// The adapter is given this activity, which implements its date-change listener.
		rvAdapter = new RVAdapter(this);
		rvView.setAdapter(rvAdapter);
	}

	@Override
	public
	void onRVDateChange(Date date)
	{
		// Ignored until the slider exists; the date is stored on the adapter first because
		// _updateItems reads it from there.
		if (rvAdapter == null)
			return;

		rvAdapter.setSelectedDate(date);
		_updateItems();
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	protected
	void onPause()
	{
		LogHelper.debug(true, this, "onPause", "called");
				
		super.onPause();
	}
	
	@Override
	protected
	void onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");

		// Order matters: _updateSliderDates rebuilds items again after giving the slider its
		// dates, and _configureUI needs items to be non-null before it creates the adapter once.
		_updateItems();

		_updateSliderDates();

		_configureUI();
		_updateUpdateStatus();
		super.onResume();
	}
	
	@Override
	protected
	void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		System.gc();
		super.onDestroy();
		PostHelper.onDestroy(this);
	}
	
	@Override
	protected
	void onSaveInstanceState(Bundle _bundle)
	{
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	// =======================================================
	// LISTVIEW CALLBACKS
	//
	
	public
	void
	uiListView_onItemClick(ListView _listView, Object _item)
	{
		// Non-item rows are logged and ignored.
		if (_item instanceof AbstractItem == false)
			{ LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass()); return; }

		// special event items are web pages and open in ActivityHIWeb
		if (_item instanceof ItemJSON)
		{
			ItemJSON item = (ItemJSON)_item;
			String id = item.getString("id", null);
			// Rows tagged HIWebTab by _updateItems are special events. Their url and title go to
			// ActivityHIWeb as extras, each only when not empty, and ActivityHIWeb uses its own
			// title when none is sent.
			if (StringHelper.isSame(id, "HIWebTab"))
			{
				Intent intent = new Intent();
				intent.setClass(this, ActivityHIWeb.class);

				String url = item.getString("url", null);
				if (StringHelper.isNotEmpty(url))
					{ intent.putExtra("IKEY_URL", url); }

				String title = item.getTitle();
				if (StringHelper.isNotEmpty(title))
					{ intent.putExtra("IKEY_TITLE", title); }
				startActivity(intent);
				return;
			}
		}
		
		final AbstractItem item_ = (AbstractItem) _item;
		// Other items open their listing with fromTransit true, unlike the tours list.
		boolean fromTransit = true;
		HIHelper.goListing(this, item_, fromTransit);
	}

	// =======================================================
	// SUPPORTING UTILITY METHODS
	//
	// --------------
	// DATA METHODS
	//

	public
	void onPostStatusUpdated(Intent _intent)
	{
		_updateUpdateStatus();
	}

	@Override
	public
	void onPostDatabaseUpdated(Intent _intent)
	{
		_updateUpdateStatus();
	}

	public
	void _updateUpdateStatus()
	{
		// Nothing happens when the status view isn't bound or no data instance exists; an empty
		// status hides the line, and any other text is shown.
		if (uiUpdateStatus == null)
			return;
		if (AbstractDAB.instance == null)
			return;
		
		String status = AbstractDAB.instance.getUpdateStatus();
		if (StringHelper.isEmpty(status))
		{
			UIHelper.makeVisible(uiUpdateStatus, false);
		}
		else
		{
			uiUpdateStatus.setText(status);
			UIHelper.makeVisible(uiUpdateStatus, true);
		}
	}

	protected
	void
	_configureData()
	{
		// If no theme has this title, locations stays null, and the later item, slider and UI
		// steps return early.
		theme = HIHelper.getThemeByTitle(THEME_NAME);
		if (theme == null)
			{ LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", THEME_NAME); return; }

		DAB.analyticsTrackGeneral(THEME_NAME);
		DAB.analyticsTrackTheme(theme);

		locations = new ArrayList<LocationDB>();
		List<Location> l = HIHelper.getLocationsForTheme(theme);
		for (Location location : l)
		{
			if ((location instanceof LocationDB) == false)
				{ continue; }
			locations.add((LocationDB)location);
		}
	}
	

	protected
	void
	_updateSliderDates()
	{
		if (locations == null)
			return;

		// Collects each distinct event_start value from all schedules, skipping missing ones and
		// those that sort before todayIso as strings. This string order matches date order only
		// when both use the same fixed ISO format, and the HashSet drops dates shared by several
		// locations.
		String todayIso = DateHelper.isoFormatDate(null);

		HashSet<String> dates = new HashSet<String>();
		for (LocationDB location : locations)
		{
			List<JSONObject> event_schedule = HIScheduleItem.getEventSchedule(location, true);
			for (JSONObject o : event_schedule)
			{
				String iso = ItemJSON.getString(o, "event_start", null);
				if ((iso == null) || (todayIso.compareTo(iso) > 0))
					{ continue; }
				dates.add(iso);
			}
		}

		// Strings that fail to parse are dropped, and the rest are sorted ascending before going
		// to the slider.
		List<Date> items = new ArrayList<Date>();
		for (String d : dates)
		{
			Date date = DateHelper.parseIsoDate(d);
			if (date == null)
				continue;
			items.add(date);
		}
		Collections.sort(items);
		if (rvAdapter != null)
			{ rvAdapter.setItems(items); }

		_updateItems();
	}

	protected 
	void
	_updateItems()
	{
		if (locations == null)
			return;

		if (items == null)
			{ items = new ArrayList<AbstractItem>(); }
		else
			{ items.clear(); }

		LogHelper.debug(true, this, "DEC27", "_updateItems: start");

		// The day is today unless the slider exists, in which case its selected date is used.
		Date date = DateHelper.today();
		if (rvAdapter != null)
			{ date = rvAdapter.selectedDate; }

		String selected = DateHelper.isoFormatDate(date);
		for (LocationDB location : locations)
		{
			List<JSONObject> event_schedule = HIScheduleItem.getEventSchedule(location, (DateHelper.isToday(date)));
			for (JSONObject o : event_schedule)
			{
				String date1 = ItemJSON.getString(o, "event_start", null);
				// An entry matches only when its event_start string equals the selected day's ISO
				// string exactly.
				if (StringHelper.isSame(selected, date1) == false)
					continue;

				// Each matching entry becomes one row: a new object holding the location's data,
				// with the entry's fields added after it.
				JSONObject d = new JSONObject();
				d.putAll(location.getD());
				d.putAll(o);
				HIScheduleItem item = new HIScheduleItem(d);
				items.add(item);
			}
		}

		HIScheduleItem.filterAndSortScheduleItems(items, null);
		
		// After filtering and sorting, the first row carries the Daily Schedule header and a fixed
		// tint.
		if (items.isEmpty() == false)
		{
			HIScheduleItem item0 = (HIScheduleItem) items.get(0);
			item0.sectionHeader = Translations.translate("Daily Schedule", "lHIDailySchedule");
			item0.setString("tintColor", "#58595B");
		}

		// Of the day's special events, only the first whose locale is empty or equals the current
		// language is inserted at index 0, above the Daily Schedule row. Every event checked
		// before it is still tagged HIWebTab and given the section header.
		List<ItemJSON> list = HIHelper.specialEventsForDate(date);
		if ((list != null) && (list.isEmpty() == false))
		{
			String curLang = DAB.localeLanguage();

			for (ItemJSON c : list)
			{
				c.setString("id", "HIWebTab");
				c.setString("_sectionHeader", Translations.translate("Special Events Schedule", "lHISpecialEventsSchedule"));

				String locale = c.getString("locale", null);
				if (StringHelper.isEmpty(locale) || (StringHelper.isSame(locale, curLang)))
				{
					String image_path = c.getString("image_path", null);
					if (image_path != null)
					{
						AbstractDAB.LoadImageParamaters paramaters = new AbstractDAB.LoadImageParamaters();
						paramaters.anySize = true;
						// When the image loads, the row gets the bitmap and its title is cleared.
						Bitmap bitmap = (Bitmap) DAB.instance.loadImagePath(DAB.instance.getCurrentFile(image_path), paramaters);
						if (bitmap != null)
						{
							c.setImageBitmap(bitmap);
							c.setString("title", null);
						}
					}
					items.add(0, c);
					break;
				}
			}
		}
	}

	// --------------
	// UI METHODS
	//

	@SuppressWarnings("deprecation")
	protected
	void
	_configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);

		// ----------------------
		// ------ Errors --------
		// ----------------------
		if (uiListView == null)
			{ LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); return; }
		if (locations == null)
			{ LogHelper.error(true, this, "_configureUI", "unexpected locations=null"); return; }
		if (items == null)
			{ LogHelper.error(true, this, "_configureUI", "unexpected items=null"); return; }

		// ----------------------
		// ----- List View ------
		// ----------------------
		if (listViewAdapter == null)
		{
			// Created only on the first pass, over the items list that later calls refill in
			// place; rows hide the summary and show the distance.
			listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, items, null);
			{
				StandardGraphics standardGraphics = new StandardGraphics();
				standardGraphics.setIconHidden(false);
				standardGraphics.setSummaryHidden(true);
				standardGraphics.setDistanceHidden(false);
				standardGraphics.setStyled(false);
				listViewAdapter.setStandardGraphics(standardGraphics);
			}
			{
				HIHolder standardHolder = new HIHolder();
				listViewAdapter.setStandardHolder(standardHolder);
			}
			listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
			uiListView.setAdapter(listViewAdapter);
		}

		// The nav title and icon are set from the theme on every resume.
		HIHelper.setNavTitle(this, uiNavTitle, theme);
		HIHelper.setNavIcon(this, uiNavIcon, theme);
	}
}
