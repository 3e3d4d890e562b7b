/*
 * Defines a tab that reports needing no database and always answers true from isOK, and whose
 * startActivity neither launches an activity nor calls makeCurrentTab.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIHome extends AbstractTab {

	public static final String TAB_ID = "HIHomeTab";

	public TabHIHome(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIHome(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public boolean needsDB() {
		return false;
	}
	
	@Override
	public boolean isOK() {
		return true;
	}
	
	@Override
	public void startActivity(Activity _currentActivity) {
	}
}
