/*
 * Tab that opens ActivityFKNews and supplies its locations from the theme titled "News".
 * _getLocations looks that theme up, sorts its locations by start using
 * LocationHelper.StartComparator, and returns them. It returns null when the theme is missing.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;

import java.util.Collections;
import java.util.List;

import org.jsonx.JSONObject;

public class TabFKNews extends AbstractTab 
	{
	public static final String TAB_ID = "FKNewsTab";
	
	
	public TabFKNews(JSONObject tabd) 
		{
		super(tabd,R.drawable.top_youtube);
		}

	
	protected TabFKNews(JSONObject tabd, int _iconID) 
		{
		super(tabd,_iconID);
		}
	
	

	
	@Override
	public boolean isOK() {return true;}
	
	public boolean needsDB() {return false; }
	
	@Override
	public void startActivity(Activity _a) 
		{
		Intent intent = new Intent();
		intent.setClass(_a, ActivityFKNews.class);
		_a.startActivity(intent);
		makeCurrentTab();
		}
	
	
	@Override
	protected List<Location> _getLocations()
		{
		Theme theme = ThemeManagerDB.instance().getThemeByTitle("News");
		LogHelper.debug(true,this, "_getLocations", "called", "theme=",theme);
		// No "News" theme means no locations; the caller receives null rather than an empty list.
		if (theme == null)
			{
			LogHelper.debug(true, this, "_getLocations: SANITY ERROR: this.theme == null");
			return null;
			}
		
		//sort by start
		List<Location> locations = theme.getLocations();
		// Sorts the list returned by getLocations in place, so the theme's list is reordered as
		// well if it is not a copy.
		Collections.sort(locations, new LocationHelper.StartComparator());
		return locations;
		}
	
	}
