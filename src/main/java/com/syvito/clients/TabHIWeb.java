/*
 * Shows the page named by the tab data's 'url', through HIHelper.goExternalWeb or inside
 * ActivityHIWeb, chosen by the integer 'openLinksInBrowser'. A missing or empty url only logs an
 * error: nothing opens and makeCurrentTab is not called.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIWeb extends AbstractTab {

	public static final String TAB_ID = "HIWebTab";

	public TabHIWeb(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}

	protected TabHIWeb(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		String url = getString("url", null);
		if (StringHelper.isEmpty(url)) {
			LogHelper.error(true, this, "startActivity", TAB_ID + " requires 'url' -- missing or empty");
		}
		else {
			// Any nonzero value, such as 1, sends the link out through HIHelper; 0 or an absent
			// key (default 0) keeps it in ActivityHIWeb.
			boolean openExternal = getInt("openLinksInBrowser", 0) != 0;
			if (openExternal) {
				HIHelper.goExternalWeb(_currentActivity, url);
			}
			else {
				Intent intent = new Intent();
				intent.setClass(_currentActivity, ActivityHIWeb.class);
				intent.putExtra("IKEY_URL", url);
				intent.putExtra("IKEY_TITLE", getTitle());
				intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
				_currentActivity.startActivity(intent);
				// makeCurrentTab runs only on the in-app path; the external path skips it.
				makeCurrentTab();
			}
		}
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
