/*
 * A tab that shows event locations from the theme manager's events theme. Starting it clears the
 * cached locations and headerd, opens a list or a tab activity depending on App.isFK(), and makes
 * the tab current. Locations load once from the theme on the first request, and the list adapter
 * is created once and reused.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.Location;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabEvents extends AbstractTab
{
	public static final String TAB_ID  = "EventsTab";

	public TabEvents(JSONObject _tabd) { super(_tabd, R.drawable.top_events); }

	@Override public void startActivity(Activity _currentActivity)
	{
		theme = ThemeManagerDB.instance().theme_for_events();

		// Clearing the cache here makes the next _getLocations reload from the theme assigned just
		// above, so a changed events theme is picked up on each start.
		locations = null;

        headerd = null;

        if (App.instanceApp.isFK()) {
            Intent intent = new Intent();
            intent.setClass(_currentActivity, ActivityLocationsList.class);
            intent.putExtra("AbstractTab.title",      getTitle());
            _currentActivity.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(_currentActivity, ActivityLocationsTab.class);
            intent.putExtra("AbstractTab.title",      getTitle());
            _currentActivity.startActivity(intent);
        }
        makeCurrentTab();
	}
	@Override public boolean isOK()
	{
		// The database is checked first, so the events theme is queried only once the DAB instance
		// exists and reports ready.
		return DAB.instance != null && DAB.instance.isReady() && ThemeManagerDB.instance().theme_for_events() != null;
	}
	private List<Location> locations;

	@Override protected List<Location> _getLocations()
	{
		// Loaded on the first call only. Later calls return the same list until startActivity
		// clears it.
		if (locations == null) { locations = super.getLocationsForEventTheme(theme); }

		return locations;
	}

	@Override public boolean isNavigationSupportedForLocation(Location _l)
	{
		if (StringHelper.isSame(_l.ltype(), "event") == false) { return false; }
		return true;
	}

private ItemAdapterForEventsTab itemAdapterForEventsTabInstance = null;

	@Override public AbstractItemAdapter getLocationsListItemAdpater()
	{
		if (itemAdapterForEventsTabInstance == null) { itemAdapterForEventsTabInstance = new ItemAdapterForEventsTab();}
		return itemAdapterForEventsTabInstance;
	}
}
