/*
 * Opens ActivityHIWhatsOn with no intent extras, then calls makeCurrentTab, and also keeps a Theme
 * that callers can store on this tab instance and read back.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;

import org.jsonx.JSONObject;

public class TabHIWhatsOn extends AbstractTab {

	/**
	 * Null until setCurrentTheme is called. startActivity does not put it in the intent, so it is
	 * reachable only through getCurrentTheme on this object.
	 */
	private Theme currentTheme;

	public static final String TAB_ID = "HIWhatsOnTab";

	public TabHIWhatsOn(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}

	protected TabHIWhatsOn(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent intent = new Intent();
		intent.setClass(_currentActivity, ActivityHIWhatsOn.class);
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

	public void setCurrentTheme(Theme _theme) {
		this.currentTheme = _theme;
	}
	public Theme getCurrentTheme() {
		return currentTheme;
	}

}
