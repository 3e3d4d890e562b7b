/*
 * Defines a database-backed tab that hands navigation to HIHelper.goFavourites with the current
 * activity and then calls makeCurrentTab; isOK always returns true.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIFavourites extends AbstractTab {

	public static final String TAB_ID = "HIFavouritesTab";

	public TabHIFavourites(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIFavourites(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	
	@Override
	public boolean needsDB() {
		return true;
	}
	
	@Override
	public boolean isOK() {
		return true;
	}
	
	@Override
	public void startActivity(Activity _currentActivity) {
		HIHelper.goFavourites(_currentActivity);
		// Runs after goFavourites returns, in the same order the other tabs here use after their
		// launch.
		makeCurrentTab();		
	}
}
