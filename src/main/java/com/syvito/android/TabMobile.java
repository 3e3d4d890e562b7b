/*
 * A tab that groups several themes named in the tab's "includes" array. The constructor keeps each
 * non-empty title. startActivity looks the titles up in the theme manager and shows one theme in
 * the location tab activity or several in the themes list, then makes the tab current. The tab is
 * usable once the database is ready and at least one title was listed.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

public class TabMobile extends AbstractTab
{
	public static final String TAB_ID  = "MobileTab";
	        String ltype = "listing";
	public  ArrayList<String> include_titles = new ArrayList<>();   // theme titles to include in tab

	public TabMobile(JSONObject _tabd)
	{
		super(_tabd, R.drawable.top_themes);
		JSONArray includes = ItemJSON.getJSONArray(_tabd, "includes");
		if (includes != null)
		{
			for (int i = 0; i < includes.length(); i++) {
				String titlet = ItemJSON.getString(includes, i, null);
				if (StringHelper.isNotEmpty(titlet)) { include_titles.add(titlet); }
			}
		} // includes != null
		headerd = null;
	} // TabMobile

	@Override public void startActivity(Activity _currentActivity)
	{
		Intent intent = new Intent();
		intent.setClass(_currentActivity, ActivityLocationsTab.class);
		intent.putExtra("AbstractTab.title",      getTitle());
		ArrayList<Theme> themes = new ArrayList<Theme>();
		for (String title : include_titles) {
			Theme theme = ThemeManagerDB.instance().getThemeByTitle(title);
			if (theme != null) { themes.add(theme); }
		} // for title
		// Titles that match no theme are dropped. If none match, nothing is launched and the tab
		// is not made current.
		if (themes.size() == 0) { return; }
		if (themes.size() == 1) { setThemeDetails(themes.get(0), null, null); }
		else
		{
			// With several themes the intent's class is switched to the themes list, keeping the
			// title extra set above.
			setThemeDetails(theme, null, themes);
			intent.setClass(_currentActivity, ActivityThemesList.class);
		}
		_currentActivity.startActivity(intent);
		headerd = null;
		makeCurrentTab();
	}

	@Override public boolean isOK()
	{
		if (!(DAB.instance == null || !DAB.instance.isReady()))
		{
			if (include_titles != null && include_titles.size() > 0) { return true; }
		}
		return false;
	}
    @Override public boolean isNavigationSupportedForLocation(Location _l) {
        return false;
    }
} // class TabMobile
