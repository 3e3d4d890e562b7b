/*
 * Defines a database-backed tab that opens ActivityHIFerry with the tab's imagePath value as an
 * extra. Before the launch it copies the tab data's _closest string, when that string is
 * non-empty, into a field that callers read through getSelectedFerryLocationGUID. makeCurrentTab
 * runs last.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIFerry extends AbstractTab {

	/**
	 * Null until set. It keeps its last value when _closest is null or empty, because the setter
	 * is then skipped.
	 */
	String guid;

	public static String IKEY_EVENT_DAYS = "event_days";
	public static String IKEY_SORT = "sort";
	
	public static final String THEME_NAME = "Ferry Schedule";
	public static final String TAB_ID = "HIFerryTab";

	public TabHIFerry(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIFerry(JSONObject _tabData, int _iconID) {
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
		Intent intent = new Intent();
		intent.setClass(_currentActivity, ActivityHIFerry.class);
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));

		String guid = getString("_closest", null);
		if (StringHelper.isNotEmpty(guid))
			setSelectedFerryLocationGUID(guid);
		
		_currentActivity.startActivity(intent);
		makeCurrentTab();		
	}

	public void setSelectedFerryLocationGUID(String _guid) {
		this.guid = _guid;
	}
	public String getSelectedFerryLocationGUID() {
		return this.guid;
	}
}
