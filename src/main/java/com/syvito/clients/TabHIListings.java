/*
 * Defines a database-backed tab that resolves its Theme from the theme title in the tab data and
 * opens it through HIHelper.goTheme. When no Theme matches, getTheme logs an error and returns
 * null. startActivity then returns without navigating or calling makeCurrentTab.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;

import org.jsonx.JSONObject;

public class TabHIListings extends AbstractTab {

	public static final String TAB_ID = "HIListingsTab";

	public TabHIListings(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIListings(JSONObject _tabData, int _iconID) {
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
		Theme theme = getTheme();
		if (theme == null)
			return;

		HIHelper.goTheme(_currentActivity, theme);
		
		makeCurrentTab();
		
	}

	@Override
	public Theme getTheme() {
		String themeTitle = getString("theme", null);
		// A missing theme entry yields a null title, which is passed on unchanged.
		Theme theme = HIHelper.getThemeByTitle(themeTitle);
		if (theme == null) {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", themeTitle);
			return null;
		}
		
		return theme;
	}
}
