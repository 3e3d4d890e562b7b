/*
 * Hands the work to HIHelper.rateOnAppStore with the given activity; isOK and needsDB return true
 * regardless of the tab data.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Opens up the Rate/Review page in the device play store.
 */
public class TabHIRate extends AbstractTab {

	public static final String TAB_ID = "HIRateTab";

	public TabHIRate(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}

	protected TabHIRate(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public void startActivity(Activity _activity) {
		// Unlike the sibling tabs, no makeCurrentTab call follows this hand-off.
		HIHelper.rateOnAppStore(_activity);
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
