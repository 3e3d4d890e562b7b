/*
 * Launches ActivityHISearch from the current activity with an intent carrying no extras, then
 * calls makeCurrentTab; isOK and needsDB both return true without consulting the tab data.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHISearch extends AbstractTab {

	public static final String TAB_ID = "HISearchTab";

	public TabHISearch(JSONObject _tabData) {
		// The default icon is top_youtube; a subclass chooses another through the protected
		// constructor.
		super(_tabData, R.drawable.top_youtube);
	}

	protected TabHISearch(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent intent = new Intent();
		intent.setClass(_currentActivity, ActivityHISearch.class);
		_currentActivity.startActivity(intent);
		makeCurrentTab();
	}

	@Override
	public boolean isOK() {
		return true;
	}

	@Override
	public boolean needsDB() {
		return true;
	}

}
