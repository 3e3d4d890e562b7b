/*
 * Lets the user pick a ferry stop for the current ferry tab and hands the choice back through that
 * tab. onCreate fetches the current tab, sets a list layout, binds views, then runs _configureData
 * before _configureUI, because the UI step needs the theme and locations the data step fills.
 * _configureData gathers the "Ferry Schedule" locations with one entry per title, sorts them and
 * gives the first LocationDB a section header. _configureUI wraps them in an ITTAdapter with icon,
 * summary and distance hidden. A click on a Location stores its GUID in the tab and finishes the
 * activity.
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
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;

public class ActivityHIFerrySelect extends AbstractActivityHIDrawerBasic {
	
	TabHIFerry tab;

	@Override
	public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this); // needs to be done first
        DABLL.createIfNeeded(this); // needs to be done first
        super.onCreate(_bundle);
		
		AbstractTab.commonActivityIntentSetup(this, this.getIntent()); // ensure has chance to update tab-specific info from URI into item
		
		try {
			// A null tab ends onCreate before any layout is set, while a failed cast is only
			// logged and setup carries on.
			tab = (TabHIFerry)AbstractTab.getCurrentTab();
			if (tab == null) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); return; }
		}
		catch (ClassCastException _exception) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", _exception);
		}
		
		// The layout is set after super.onCreate here, and before UIHelper binds the ui fields
		// from it.
		this.setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this); // ORDER VERY IMPORTANT
		UIHelper.hookupButtons(this); // ORDER VERY IMPORTANT
		UIHelper.hookupImageButtons(this); // ORDER VERY IMPORTANT
		UIHelper.hookupListViews(this); // ORDER VERY IMPORTANT
		_configureData();
		_configureUI();
		this._configureDrawerData();
		this._configureDrawerUI();
		
		// Saved state is restored only after the adapter is in place on the list.
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        
		PostHelper.onCreate(this);
    }
	
	@Override
	protected void onPause()
	{ LogHelper.debug(true, this, "onPause", "called"); super.onPause(); }

	@Override
	protected void onResume()
	{ LogHelper.debug(true, this, "onResume", "called"); super.onResume(); }

	@Override
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        // Garbage collection is requested before the superclass teardown, and PostHelper is
        // released after it.
        System.gc();
        super.onDestroy();
        
        PostHelper.onDestroy(this);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle _bundle)
	{
		super.onSaveInstanceState(_bundle);
		// is called *after* onPause - otherwise could save in NOT-right temporary place
		// (there is also onRestoreInstanceState() which is called *after* onStart() but *before* onResume())
				
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	/**
	 * Receives the clicked item of uiListView; anything other than a Location is only logged, and
	 * the activity stays open.
	 */
	public void uiListView_onItemClick(ListView _listView, Object _item) {
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
				
		if (_item instanceof Location) {
			// The choice goes back only through the shared tab object; no result intent is set
			// before finish.
			tab.setSelectedFerryLocationGUID(((Location)_item).getGUID());
			this.finish(); // back to select
		} else { LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass()); }
	}
	
	public View uiView;
	
	Theme theme;	
	ArrayList<Location> locations;
	
    protected void _configureData() {
    	// With no theme this returns early, leaving locations null, so _configureUI logs the
    	// problem and sets no adapter.
    	theme = HIHelper.getThemeByTitle("Ferry Schedule");
    	if (theme == null) { LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Ferry Schedule"); return; }
        
        DAB.analyticsTrackGeneral("Ferry Select");
    	DAB.analyticsTrackTheme(theme);
    	
    	// Keeps the first location of each title, so three locations titled A, B, A give the list
    	// A, B.
    	HashSet<String> titles = new HashSet<String>(); // to skip locations whose title has already been listed
    	locations = new ArrayList<Location>();
		for (Location location: HIHelper.getLocationsForTheme(theme)) {
			if (titles.contains(location.getTitle())) { continue; }
			titles.add(location.getTitle());
			locations.add(location);
		}
		LocationHelper.sortByDistanceTitle(locations);
    	// Old headers are cleared first, then only the first LocationDB in sorted order gets the
    	// header; if earlier items aren't LocationDB, the header sits further down the list.
    	LocationDB.clearSectionHeaders(locations);
    	for (Location location: locations) {
    		if (location instanceof LocationDB) { ((LocationDB)location).setSectionHeader(Translations.translate("Select your stop:", "lHISelectYourStop")); break; }
    	}
	}
    
    protected void _configureUI() {
    	HIHelper.setupBackgroundView(this, uiView);
    	
    	if (uiListView == null) { LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); return; }
    	if (theme == null) { LogHelper.error(true, this, "_configureUI", "unexpected theme=null"); return; }
    	if (locations == null) { LogHelper.error(true, this, "_configureUI", "unexpected locations=null"); return; }
		
		// Rows use the transit item layout over the deduplicated, sorted locations.
		listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, locations, null);
		StandardGraphics standardGraphics = new StandardGraphics();
		standardGraphics.setIconHidden(true);
		standardGraphics.setSummaryHidden(true);
		standardGraphics.setDistanceHidden(true);
		standardGraphics.setStyled(false); // don't use display: styled
		listViewAdapter.setStandardGraphics(standardGraphics);
		// The holder gives items the theme's icon as their default.
		HIHolder holder = new HIHolder();
		holder.setDefaultIcon(HIHelper.iconForItem(theme)); // default for items
		listViewAdapter.setStandardHolder(holder);
    	listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
		uiListView.setAdapter(listViewAdapter);
		
		HIHelper.setNavTitle(this, uiNavTitle, theme);
		HIHelper.setNavIcon(this, uiNavIcon, theme);
	}
	
	private ITTAdapter listViewAdapter;
	
	// ===== UI FIELDS =====
	
	public ListView uiListView;
	
	public View uiNavView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;
	
	// ===== END OF UI FIELDS =====

}
