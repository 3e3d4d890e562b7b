/*
 * Defines a database-backed tab whose startActivity opens ActivityHIEWhatsOn with no extras and
 * then calls makeCurrentTab. It also holds a Theme that callers set and read back; this file never
 * assigns it.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;

import org.jsonx.JSONObject;

public class TabHIEWhatsOn extends AbstractTab {

	/**
	 * Null until setCurrentTheme is called; getCurrentTheme returns the last value set.
	 */
	private Theme currentTheme;
	
	public static final String TAB_ID = "HIEWhatsOnTab";

	public TabHIEWhatsOn(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIEWhatsOn(JSONObject _tabData, int _iconID) {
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
		intent.setClass(_currentActivity, ActivityHIEWhatsOn.class);
		_currentActivity.startActivity(intent);
		makeCurrentTab();
	}

	public void setCurrentTheme(Theme _theme) {
		this.currentTheme = _theme;
	}
	public Theme getCurrentTheme() {
		return currentTheme;
	}

}
