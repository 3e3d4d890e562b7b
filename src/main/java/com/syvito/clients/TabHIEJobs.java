/*
 * Defines a database-backed tab that, when started, opens ActivityHIEJobs with the tab's imagePath
 * value as an extra and then calls makeCurrentTab. It also keeps a Theme reference that callers
 * set and read back; nothing in this file assigns it.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIEJobs extends AbstractTab {

	/**
	 * Null until setCurrentTheme is called; it is only read back through getCurrentTheme.
	 */
	private Theme currentTheme;
	
	public static final String THEME_NAME = "Positions Vacant";
	public static final String TAB_ID = "HIEJobsTab";

	public TabHIEJobs(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIEJobs(JSONObject _tabData, int _iconID) {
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
		intent.setClass(_currentActivity, ActivityHIEJobs.class);
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(intent);
		// Called after the launch request has been handed to the activity.
		makeCurrentTab();		
	}

	public void setCurrentTheme(Theme _theme) {
		this.currentTheme = _theme;
	}
	public Theme getCurrentTheme() {
		return currentTheme;
	}
}
