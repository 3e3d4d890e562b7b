/*
 * Shows the locations of one theme, chosen by the IKEY_THEME_GUID intent extra, as a tappable
 * list. onCreate runs _configureData, which finds the theme and fills the locations list through
 * _rebuild_locations. _configureUI then wraps that same list in an ITTAdapter, and the drawer
 * setup and state restore follow. When the user's position is known, each row's summary shows its
 * distance and the closest stop is repeated at the top. onPostLocationUpdated refills the list in
 * place and notifies the adapter, and tapping a row opens its listing through HIHelper.goListing.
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
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public
class ActivityHITours
extends AbstractActivityHIDrawerBasic
{
	                                         /**
	                                          * Theme key read from the intent; a null value is
	                                          * only logged, and isOK reports it later.
	                                          */
	                                         public String guid;
	                                         Theme theme;
	                                         /**
	                                          * Rows shown by the list adapter; once created, the
	                                          * same instance is cleared and refilled rather than
	                                          * replaced, so the adapter's reference stays valid.
	                                          */
	                                         List<Location> locations;
	private                                  ITTAdapter listViewAdapter;
	
	static boolean isAudioTours = false;
	
                public View uiView;
                public ListView uiListView;
		                                         public ImageButton uiOpenCloseButton;
		                                         public TextView uiNavTitle;
		                                         public View uiNavView;
		                                         public ImageView uiNavIcon;
	
	@Override
	@SuppressWarnings("deprecation")
	public
	void onCreate(Bundle _bundle)
	{
		// The data singletons are created before super.onCreate, so the base class and the helpers
		// below can use them.
		DAB.createIfNeeded(this);		// just in case
		DABLL.createIfNeeded(this);		// just in case
		
		super.onCreate(_bundle);
		
		AbstractTab.commonActivityIntentSetup(this, getIntent());

		setContentView(R.layout.hi_wrapper_list);      // takes over for tab
		
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
		// Data must be loaded before _configureUI, which returns without building an adapter while
		// theme or locations are null; it also checks uiListView, so views must already be bound.
		_configureData();
		_configureUI();
		_configureDrawerData();
		_configureDrawerUI();
		
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		PostHelper.onCreate(this);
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

	@Override
	protected
	boolean isOK()
	{
		// Reports false if guid, theme or locations is null; this happens, for instance, when
		// _configureData finds no theme and returns before building the list.
		if (guid == null)
			{ LogHelper.error(true, this, "isOK", "guid == null"); return false; }
		if (theme == null)
			{ LogHelper.error(true, this, "isOK", "theme == null"); return false; }
		if (locations == null)
			{ LogHelper.error(true, this, "isOK", "locations == null"); return false; }
		return true;
	}
	
	// =======================================================
	// LISTVIEW CALLBACKS
	//
	
	public
	void
	uiListView_onItemClick(ListView _listView, Object _item)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
		
		// Only Location rows are handled; anything else is logged and ignored.
		if (_item instanceof Location == false)
			{ LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass()); return; }

		boolean fromTransit = false;
		HIHelper.goListing(this, (Location) _item, fromTransit);
	}
	
	// =======================================================
	// SUPPORTING UTILITY METHODS
	//
	// --------------
	// DATA METHODS
	//
	protected
	void
	_configureData()
	{
		guid = getIntent().getStringExtra("IKEY_THEME_GUID");
		if (guid == null)
			{ LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "IKEY_THEME_GUID=", guid); }

		// When no theme matches, the method returns before _rebuild_locations, leaving locations
		// null.
		theme = HIHelper.getThemeByGUID(guid);
		if (theme == null)
			{ LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME"); return; }
		DAB.analyticsTrackTheme(theme);
		_rebuild_locations();
	}
	
	/**
	 * Refills the same list on every call, as the list's adapter holds it.
	 */
	void _rebuild_locations()
	{
		// The user position decides both the summary text and the sort order below.
		LL myLatLng = LL.getUserLocation();
		if (locations == null) { locations = new ArrayList<Location>(); } else { locations.clear(); }
		
		List<Location> l = HIHelper.getLocationsForTheme(theme);
		for (Location location : l)
		{
			// Only LocationDB entries are kept; each is copied into a LocationJSON from its data,
			// and one whose data fails to parse is skipped.
			if ((location instanceof LocationDB) == false)
				{ continue; }
			
			LocationJSON locationJSON = null;
			try
				{ locationJSON = new LocationJSON(location.getD()); }
			catch (JSONException e_)
				{ continue; }

			// The summary gets metric distance text only when both the user's position and a
			// distance to it are known; otherwise it is set to null.
			if (myLatLng == null)
			{
				locationJSON.setString("summary", null);  // no summary distance
			}
			else
			{
				locationJSON.updateDistanceUser();
				if (locationJSON.hasDistanceToUser() == false)
				{
					locationJSON.setString("summary", null);  // no summary distance
				}
				else
				{
					String distanceText = NumberHelper.distanceAsMetric(locationJSON.getDistanceToUser());
					locationJSON.setString("summary", distanceText);
				}
			}
			locations.add(locationJSON);
		}
		
		String audioTours = Translations.translate("Stops", "lHIAudioTourStops");
		String closestStopTour = Translations.translate("Closest Stop", "lHIAudioTourClosestStop");
		
		if (locations.size() != 0)
		{
			if (myLatLng == null)
			{
				LocationHelper.sortSortTitle(locations);
			}
			else
			{
				// With a position, the list is sorted by distance and the nearest stop is copied
				// under the Closest Stop header. The list is then re-sorted by sort title, its new
				// first row gets the Stops header, and the copy goes in at index 0. For A at 2 km,
				// B at 0.5 km and C at 1 km: distance order is B, C, A; the copy B' is headed
				// Closest Stop; title order is A, B, C with A headed Stops; the final list is B',
				// A, B, C.
				LocationHelper.sortByDistanceTitle(locations);
				
				try
				{
					// move closest to top
					LocationJSON top0 = (LocationJSON)locations.get(0);
					// The copy is a new LocationJSON, so its header stays apart from the original
					// row in the title-sorted part; if building it throws, the list stays in
					// distance order with no headers.
					LocationJSON newTop0 = new LocationJSON(new JSONObject(top0.getD()));
					newTop0.setSectionHeader(closestStopTour);

					// now sort by sort title
					LocationHelper.sortSortTitle(locations);					
					LocationJSON resorted0 = (LocationJSON)locations.get(0);
					resorted0.setSectionHeader(audioTours);

					locations.add(0, newTop0);
				}
				catch (JSONException e)
				{
				}
			}
		}
	}

	// --------------
	// UI METHODS
	//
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
		if (theme == null)
			{ LogHelper.error(true, this, "_configureUI", "unexpected theme=null"); return; }
		
		// ----------------------
		// ----- List View ------
		// ----------------------
		listViewAdapter = new ITTAdapter(R.layout.hi_item, this, locations, null);
		{
			// Rows show the icon and the summary, which holds the distance text set in
			// _rebuild_locations, while the separate distance field is hidden.
			StandardGraphics standardGraphics = new StandardGraphics();
			standardGraphics.setIconHidden(false);
			standardGraphics.setSummaryHidden(false);
			standardGraphics.setDistanceHidden(true);
			standardGraphics.setStyled(false);
			listViewAdapter.setStandardGraphics(standardGraphics);
		}
		{
			HIHolder standardHolder = new HIHolder();
			// The holder's default icon is taken from the theme.
			standardHolder.setDefaultIcon(HIHelper.iconForItem(theme));
			listViewAdapter.setStandardHolder(standardHolder);
		}
		listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
		uiListView.setAdapter(listViewAdapter);

		HIHelper.setNavTitle(this, uiNavTitle, theme);
		HIHelper.setNavIcon(this, uiNavIcon, theme);
	}
	
	public
	void
	onPostLocationUpdated(Intent _intent)
	{
		LogHelper.debug(true, this, "onPostLocationUpdated");
		
		// Rebuilding refills the list the adapter already holds, so a notify is enough; the
		// adapter is still null if _configureUI returned early.
		_rebuild_locations();
		
		if (listViewAdapter != null)
			{ listViewAdapter.notifyDataSetChanged(); }
	}
	
}
