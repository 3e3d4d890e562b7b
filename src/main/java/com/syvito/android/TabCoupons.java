/*
 * A tab that lists coupon locations. It is usable only when the theme manager has a coupons theme.
 * Starting it opens the location tab activity, then sets that theme and makes this tab current.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabCoupons extends AbstractTab
{
	public static final String TAB_ID  = "ThemesCouponTab";
	public static final String TAB_ID2 = "ThemesCouponsTab";

	public TabCoupons(JSONObject _tabd) { super(_tabd, R.drawable.top_coupons); }
	@Override public boolean isOK() { return ThemeManagerDB.instance().theme_for_coupons() != null; }

	@Override public void startActivity(Activity _currentActivity)
	{
		Intent intent = new Intent();
		intent.setClass(_currentActivity, ActivityLocationsTab.class);
		intent.putExtra("AbstractTab.title", getTitle());
		_currentActivity.startActivity(intent);
		theme = ThemeManagerDB.instance().theme_for_coupons();
		makeCurrentTab();
	}

	/**
	 * Reads the tab's "show_url" setting, which defaults to false.
	 */
	@Override public boolean showUrlAsContent() { return getBoolean("show_url",false); }

    @Override public boolean isNavigationSupportedForLocation(Location _l)
    {
        // Navigation is offered only for locations whose ltype is "coupon"; every other type
        // returns false.
        if (StringHelper.isSame(_l.ltype(), "coupon") == false) { return false; }
        return true;
    }
}
