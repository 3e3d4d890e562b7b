/*
 * Lets the user choose which subtheme of the "What's On" theme is current, offering only subthemes
 * that belong to a location with at least one event starting today or later. The list is built
 * once in _configureData during onCreate and shown through _configureUI. A click writes the chosen
 * Theme into the shared TabHIEWhatsOn and closes this screen. That tab is the only link back:
 * ActivityHIEWhatsOn reads the tab's current theme again in its onResume, so the choice takes
 * effect when that screen is shown again.
 */
package com.syvito.clients;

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
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsonx.JSONObject;

/**
 * ActivityHIEWhatsOn opens this screen when its top row is clicked. It recognises that row because
 * the row's "id" equals TAB_ID.
 */
public class ActivityHIEWhatsOnSelect extends AbstractActivityHIDrawerBasic
{

	// id of the activity select list item
	public static final String TAB_ID = "HIEWhatsOnSelect";


	// view references
	public View       uiView;
	public View       uiNavView;
	public TextView   uiNavTitle;
	public ImageView  uiNavIcon;
	public ListView   uiListView;
	public ImageButton uiOpenCloseButton;

	// data
	protected List<AbstractItem> items;
	/**
	 * Shared with ActivityHIEWhatsOn through AbstractTab.getCurrentTab(). It is the object a list
	 * click writes the selected theme into.
	 */
	private TabHIEWhatsOn tab;

	private ITTAdapter listViewAdapter;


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
			// If the current tab is of another type, the cast throws. Both failure paths return
			// before setContentView, so no views are bound and no data is built.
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
		this.setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// configure data/ui
		this._configureData();
		// Must run after _configureData, because the adapter is created over this.items.
		// _configureData assigns a fresh list before any early return, so the adapter always gets
		// a non-null list, though it may be empty.
		this._configureUI();

		// configure drawer data/ui
		this._configureDrawerData();
		this._configureDrawerUI();

		// restore ui from bundle (if any)
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

		// finish configuring
		PostHelper.onCreate(this);
	} // onCreate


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
		// Nothing is rebuilt here. The offered themes reflect the data as it was when the activity
		// was created.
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
		// validate input
		if (!(_item instanceof Theme))
		{ LogHelper.error(true, this, "unexpected item type", "_item=", _item); return; }
		// The tab stays null only when onCreate returned early.
		if (this.tab == null) { return; }

		// update selected theme and end activity select
		this.tab.setCurrentTheme((Theme)_item);
		finish();
	} // uiListView_onItemClick


	// ****************************************************
	// ****************************************************
	// ****************************************************
	// **** Data
	// ****************************************************
	// ****************************************************
	// ****************************************************

	protected void _configureData()
	{
		// setup
		this.items = new ArrayList<AbstractItem>();

		// get parent theme by title
		Theme theme = HIHelper.getThemeByTitle(ActivityHIEWhatsOn.THEME_NAME);
		if (theme == null) { LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", ActivityHIEWhatsOn.THEME_NAME); return; }

		// get all subthemes
		List<Theme> subthemes = HIHelper.getSubthemesOfTheme(theme);

		// A set, so a theme shared by several qualifying locations is listed once.
		Set<Theme> t = new HashSet<Theme>();
		// Today's date as an ISO string. Start strings are compared as text, which orders ISO
		// dates correctly. A start that sorts before today is treated as past, while one equal to
		// today is kept.
		String currentDate = DateHelper.isoFormatDate(null);
		for(Location l : HIHelper.getLocationsForTheme(theme))
		{
			// This uses the two-argument schedule lookup, without the SLIPPAGE value that
			// ActivityHIEWhatsOn passes.
			for(JSONObject e : HIScheduleItem.getEventSchedule(l, true))
			{
				// extract date
				String date = ItemJSON.getString(e, "event_start", null);

				// skip past dates
				if (date == null || currentDate.compareTo(date) > 0) { continue; }

				// if there are some future dates, then use this location
				t.addAll(l.getThemes());
				// One upcoming event is enough to qualify a location, so its remaining events are
				// not scanned.
				break;
			} // end for
		} // end for

		for(Theme _t : t)
		{
			// Keeps only direct subthemes of "What's On". Other themes attached to the same
			// location are dropped.
			if (subthemes.contains(_t))
			{
				this.items.add(_t);
			} // end if
		} // end for

		// HashSet iteration order is unspecified, so the rows are put into theme order here.
		Collections.sort(this.items, new Theme.ThemeOrderComparator());

	} // _configureData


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
		if (this.uiListView == null) { LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); return; }
		if (this.items == null) { LogHelper.error(true, this, "_configureUI", "unexpected items=null"); return; }


		// create and initialize adapter
    this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, this.items, null);

		StandardGraphics graphics = new StandardGraphics();
		// Icons are shown and distance is hidden, the reverse of the listing rows in
		// ActivityHIEWhatsOn.
		graphics.setIconHidden(false);
		graphics.setSummaryHidden(true);
    graphics.setDistanceHidden(true);
    graphics.setStyled(false);
		this.listViewAdapter.setStandardGraphics(graphics);

		HIHolder holder = new HIHolder();
		this.listViewAdapter.setStandardHolder(holder);

		this.uiListView.setAdapter(this.listViewAdapter);

		// The title comes from the IKEY_TITLE extra, which ActivityHIEWhatsOn sets to "Select
		// activity". Launching without that extra passes null.
		HIHelper.setNavTitle(this, this.uiNavTitle, this.getIntent().getStringExtra("IKEY_TITLE"));
		HIHelper.setNavIcon(this, this.uiNavIcon, "");
	} // _configureUI


} // END CLASS
