/*
 * Builds a tab that opens the locations of one theme, picked by its title from the tab's JSON. The
 * theme is looked up again on every call rather than kept, so the result always follows the
 * current theme database. startActivity opens either a theme list, when the theme has subthemes,
 * or the locations list. isOK and isNavigationSupportedForLocation both depend on that same lookup
 * succeeding.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabTours extends AbstractTab
	{
	public static final String TAB_ID = "ThemesTourTab";

	public String theme_name = "Tours";

	public TabTours(final JSONObject _tabd)
		{
		super(_tabd, R.drawable.top_themes);
		// The "theme" key wins over "title", and null is stored when neither is present. For
		// example, {"title":"Walks"} gives theme_name "Walks".
		this.theme_name = ItemJSON.getString(_tabd, "theme", ItemJSON.getString(_tabd, "title", null));
		// headerd is a static field on AbstractTab, so building any tours tab clears it for every
		// tab.
		AbstractTab.headerd = null;
		}

	private Theme getNamedTheme()
		{
		Theme r = ThemeManagerDB.instance().getThemeByTitle(this.theme_name);
		if (r == null)
			{
			LogHelper.error(true, this, "getNamedTheme: theme not found", "theme_name=", this.theme_name);
			r = null;
			}
		return r;
		}

	@Override
	public void startActivity(final Activity _currentActivity)
		{
		Intent it = new Intent();
		// The locations activity is the default target and is kept when the theme is missing; only
		// a theme with subthemes switches the target to ActivityThemesList.
		it.setClass(_currentActivity, ActivityLocationsTab.class);
		it.putExtra("AbstractTab.title", this.getTitle());
		
		Theme namedTheme = getNamedTheme();
		if (namedTheme != null)
			{
			if (namedTheme.hasSubthemes())
				{
				// The theme details are stored before the intent is sent; the third argument
				// carries the subtheme list, or null when there is none.
				setThemeDetails(namedTheme, null, namedTheme.getSubthemesUsingSuperthemes(null));
				it.setClass(_currentActivity, ActivityThemesList.class);
				}
			else
				{
				setThemeDetails(namedTheme, null, null);
				}
			}
		else
			{
			LogHelper.error(this, "this.getNamedTheme is NULL -- very very bad");
			}
		
		_currentActivity.startActivity(it);
		// Unlike the video and welcome tabs, this tab marks itself current after launching.
		this.makeCurrentTab();
		}

	@Override
	public boolean isOK()
		{
		// Short-circuiting keeps isReady from being called on a null instance, and the theme is
		// only looked up once the data is ready.
		return (DAB.instance != null && DAB.instance.isReady() && this.getNamedTheme() != null);
		}

	@Override
	public boolean isNavigationSupportedForLocation(final Location _l)
		{
		// A location whose ltype differs from the tab's "ltype" setting (default "listing") is
		// rejected before any theme lookup.
		final String wanted_ltype = this.getString("ltype", "listing");
		if (!StringHelper.isSame(_l.ltype(), wanted_ltype))
			{
			return false;
			}
		
		Theme namedTheme = this.getNamedTheme();
		if (namedTheme == null)
			return false;
		
		if (_l.hasTheme(namedTheme))
			return true;
		return false;
		}

	@Override
	protected List<Location> _getLocations()
		{
		this.getNamedTheme();
		return super._getLocations();
		}
	}
