/*
 * Defines a tab that needs no database and, when started, only calls HIHelper.sendFeedback with
 * the given activity.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIFeedback extends AbstractTab {

	public static final String TAB_ID = "HIFeedbackTab";

	public TabHIFeedback(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIFeedback(JSONObject _tabData, int _iconID) {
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
	public void startActivity(Activity _activity) {
		// Unlike most tabs here, no makeCurrentTab call follows.
		HIHelper.sendFeedback(_activity);
	}
}
