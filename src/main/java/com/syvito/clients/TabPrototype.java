/*
 * Shows the minimal shape a tab takes here: a TAB_ID constant, a public constructor with the
 * top_youtube icon, a protected one taking an icon, a startActivity that launches
 * ActivityPrototype and then calls makeCurrentTab, and isOK and needsDB returning true.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Template for future Tab classes.
 */
public class TabPrototype extends AbstractTab {

	public static final String TAB_ID = "PrototypeTab";

	public TabPrototype(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}

	protected TabPrototype(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent intent = new Intent();
		intent.setClass(_currentActivity, ActivityPrototype.class);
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
