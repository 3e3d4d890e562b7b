/*
 * Dials the tab data's "phone" value, offering the tab only when that value is non-empty; it needs
 * no database.
 */
package com.syvito.android;

import android.app.Activity;

import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Dials the tab's "phone" number.
 */
public class TabPhone extends AbstractTab
{
	public static final String TAB_ID      = "PhoneTab";

	public TabPhone(JSONObject _tabd) {
        super(_tabd, R.drawable.top_phone);
    }

	@Override public boolean needsDB() { return false; }
	@Override public boolean isOK()    { return !StringHelper.isEmpty(getString("phone", null)); }
	@Override public void startActivity(Activity _currentActivity)
	{
		// isOK has already required a number, and the "" default only keeps the string from
		// reading "tel:null".
		DABWebViewHelper.handleTel(_currentActivity, null, "tel:" + getString("phone", ""));
	}

}
