/*
 * Tab that opens ActivityCBARegions for the theme titled "Artisan Regions". Before launching, it
 * looks up that theme, collects its subthemes and hands both to setThemeDetails, then clears
 * headerd and marks itself current. _getRootThemes returns the listing themes with hidden ones
 * left out.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabCBARegions extends AbstractTab 
	{
	public static String TAB_ID = "CapeBretonRegionsTab";
	
	/**
	 * Matched against theme titles by ThemeManagerDB.getThemeByTitle.
	 */
	String theme_name = "Artisan Regions";
	String ltype 		= "listing";
	
	
	public TabCBARegions(JSONObject tabd)
		{
		super(tabd,R.drawable.top_themes);
		}
	
	
	
	private Theme getNamedTheme()
		{
		// Returns null, after logging an error, when no theme has this exact title.
		Theme theme = ThemeManagerDB.instance().getThemeByTitle(theme_name);
		if (theme == null) {
			LogHelper.error(true,this, "getNamedTheme: theme not found", "theme_name=",theme_name);
			return null;
			}
		return theme;
		}
	
	
	@Override
	public List<Theme> _getRootThemes() 
		{
		boolean allow_hidden = false;
		List<Theme> list = ThemeManagerDB.instance().themes_for_listings(allow_hidden);
		return list;
		}


	@Override
	public void startActivity(Activity _a) 
		{
		//setup ContentActivity extras
		Intent intent = new Intent();
		intent.putExtra("AbstractTab.title","Artisan Regions");
		
		//get base theme
		Theme theme = getNamedTheme();
		// A missing theme leaves the theme details unset, but the activity is still launched.
		if (theme != null)
			{
			List<Theme> subthemes = theme.getSubthemesUsingSuperthemes(null);
			setThemeDetails(theme,null,subthemes);
			}

		intent.setClass(_a, ActivityCBARegions.class);
		_a.startActivity(intent);
		// Cleared after the launch and before makeCurrentTab.
		headerd = null;
		makeCurrentTab();
		return; 
		}
	}
