/*
 * A tab for the user's favourite locations. Starting it picks one of three activities from the App
 * flags, checking isFK() before isHI(). It then installs a new ThemeFavorites and makes the tab
 * current.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.clients.ActivityHIFavourites;
import com.syvito.common.ThemeFavorites;

import org.jsonx.JSONObject;

public class TabFavorites extends AbstractTab
{
	public static final String TAB_ID             = "FavoritesLocationTab";
    public TabFavorites(JSONObject _tabd) { super(_tabd, R.drawable.top_favorites); }
	@Override public void startActivity(Activity _currentActivity)
	{
		Intent intent = new Intent();
		// The title extra is added before the class is chosen, so every branch passes it.
		intent.putExtra("AbstractTab.title", getTitle());

        if (App.instanceApp.isFK()) {
            intent.setClass(_currentActivity, ActivityLocationsList.class);
        } else if (App.instanceApp.isHI()) {
            intent.setClass(_currentActivity, ActivityHIFavourites.class);
        } else {
            intent.setClass(_currentActivity, ActivityLocationsTab.class);
        }

		_currentActivity.startActivity(intent);
        theme = new ThemeFavorites();
        makeCurrentTab();
	}
	@Override public String getNoResultsMessage() { return "No Favorites Added"; }
}
