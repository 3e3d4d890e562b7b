/*
 * Tab that opens ActivityHIMap with an intent carrying no extras, then calls makeCurrentTab; it
 * reports itself ready and needing the database unconditionally.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIMap extends AbstractTab {

	public static final String TAB_ID = "HIMapTab";

	public TabHIMap(JSONObject _tabData) {
		// Falls back to the top_youtube drawable as its icon; the protected constructor lets a
		// subclass supply another.
		super(_tabData, R.drawable.top_youtube);
	}

	protected TabHIMap(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent intent = new Intent();
		intent.setClass(_currentActivity, ActivityHIMap.class);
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
