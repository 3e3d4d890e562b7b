/*
 * Shows the locations for one theme, named in the tab's JSON description and looked up in
 * ThemeManagerDB. startActivity picks the screen by the theme's kind: an RT list when isRT()
 * holds, a themes list for a region or a theme with subthemes, otherwise the locations tab. For
 * event themes the tab caches its location list and reuses one events item adapter. That cache and
 * the inherited header data are reset on every start, so each visit rebuilds them.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.clients.ActivityRTList;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabNamed extends AbstractTab {
    
    // IDs
    public static final String TAB_ID = "ThemesNamedTab";
    
    // our theme's name
    public String theme_name;
    
    // cache of locations for an event theme
    private List<Location> locations;
    
    // used when this tab represents events
    private ItemAdapterForEventsTab itemAdapterForEventsTabInstance = null;

    
    public TabNamed(JSONObject tabd) {
        super(tabd, R.drawable.top_themes);
        // Prefers the "theme" key, then "title"; with neither the name is null and every theme
        // lookup fails.
        this.theme_name = ItemJSON.getString(tabd, "theme", ItemJSON.getString(tabd, "title", null));
        this.locations = null;
        headerd = null;
    }
    
    /**
     * Looks the theme up on every call, so the result follows the current database; a missing
     * title is logged as an error and null is returned.
     */
    private Theme getNamedTheme() {
        Theme theme = ThemeManagerDB.instance().getThemeByTitle(this.theme_name);
        if (theme == null) {
            LogHelper.error(true, this, "getNamedTheme: theme not found", "theme_name=", this.theme_name);
            theme = null;
        }
        return theme;
    }
    
    public void startActivity(Activity currentActivity) {
        Intent intent = new Intent();
        intent.setClass(currentActivity, ActivityLocationsTab.class);
        intent.putExtra("AbstractTab.title", this.getTitle());
        Theme theme = this.getNamedTheme();
        
       	LogHelper.debug(true, this, "startActivity", "theme=", theme);
        
        // Without a theme the intent still goes to the locations tab, with no theme details set.
        if (theme != null) {
            // isRT() wins over the theme's kind, and a region is checked before subthemes; a plain
            // theme keeps the locations tab with no child themes.
            if (App.instanceApp.isRT()) {
                intent.setClass(currentActivity, ActivityRTList.class);
                this.setTheme(theme);
            } else if (theme.isRegion()) {
                this.setThemeDetails(theme, null, theme.getThemesInThisRegion());
                intent.setClass(currentActivity, ActivityThemesList.class);
            } else if (theme.hasSubthemes()) {
                this.setThemeDetails(theme, null, theme.getSubthemesUsingSuperthemes(null));
                intent.setClass(currentActivity, ActivityThemesList.class);
            } else {
                this.setThemeDetails(theme, null, null);
            }
        } else {
            LogHelper.error(this, "this.getNamedTheme is NULL -- very very bad");
        }
        currentActivity.startActivity(intent);
        // Cleared after the theme is set, so event locations and header data are rebuilt for this
        // visit.
        this.locations = null;
        headerd = null;
        makeCurrentTab();
    }

    /**
     * Also false when the title is not in the database, which logs an error as a side effect.
     */
    public boolean isOK() {
        return (DAB.instance != null && DAB.instance.isReady() && this.getNamedTheme() != null);
    }
    
    public boolean isNavigationSupportedForLocation(Location l) {
    	
		// The location's type must match the tab's "ltype" setting, "listing" by default, before
		// its themes are checked.
		String ltype = this.getString("ltype", "listing");
		if (!StringHelper.isSame(l.ltype(), ltype)) {
			return false;
		}
    	
        Theme theme = this.getNamedTheme();
        return (theme != null && l.hasTheme(theme));
    }
    
    protected List<Location> _getLocations() {
        Theme theme = this.getNamedTheme();
        if (theme != null && theme.isEvent()) {
          return _getLocationsForEvents(theme);
        }
        
        return super._getLocations();
    }
    
    private List<Location> _getLocationsForEvents(Theme theme) {
    	// Fetched once per visit, because startActivity clears the cache.
    	if (this.locations == null) {
    		this.locations = super.getLocationsForEventTheme(theme);
    	}
    	return this.locations;
    }    
    
    @Override
    public AbstractItemAdapter getLocationsListItemAdpater() {
        Theme theme = this.getNamedTheme();
        AbstractItemAdapter adapter;
        if (theme != null && theme.isEvent()) {
        	// Created lazily, then reused by every later call while the theme is an event.
        	if (this.itemAdapterForEventsTabInstance == null) {
        		this.itemAdapterForEventsTabInstance = new ItemAdapterForEventsTab();
        	}
        	adapter = this.itemAdapterForEventsTabInstance;
        } else {
        	adapter = super.getLocationsListItemAdpater();
        }   
        return adapter;
    }
    
}
