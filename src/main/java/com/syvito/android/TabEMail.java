/*
 * Starts a mail to the tab data's "email" value, offering the tab only when that value is
 * non-empty; it needs no database.
 */
package com.syvito.android;

import android.app.Activity;

import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Opens a mail to the tab's "email" address.
 */
public class TabEMail extends AbstractTab
{
	public static final String TAB_ID      = "EMailTab";

	public TabEMail(JSONObject _tabd) {
        super(_tabd, R.drawable.top_email);
    }

	@Override public boolean needsDB() { return false; }
	@Override public boolean isOK()    { return !StringHelper.isEmpty(getString("email", null)); }
	@Override public void startActivity(Activity _currentActivity)
	{
		// isOK has already required an address, and the "" default only keeps the string from
		// reading "mailto:null".
		DABWebViewHelper.handleMailto(_currentActivity, null, "mailto:" + getString("email", ""));
	}

}
