/*
 * Opens ActivityHISpecialOffers, passing only the tab data's 'imagePath' under IKEY_IMAGE_PATH,
 * then calls makeCurrentTab; isOK and needsDB always return true.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHISpecialOffers extends AbstractTab {

	public static final String TAB_ID = "HISpecialOffersTab";

	public TabHISpecialOffers(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}

	protected TabHISpecialOffers(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent updatesIntent = new Intent();
		updatesIntent.setClass(_currentActivity, ActivityHISpecialOffers.class);
		// The lookup's default is null, so a tab without 'imagePath' relies on
		// StringHelper.unnulled to supply the extra's value.
		updatesIntent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(updatesIntent);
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
