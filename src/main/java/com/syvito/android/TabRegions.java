/*
 * Opens the themes list with the region themes from ThemeManagerDB as roots, and makes the tab
 * current after the activity is launched.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;

import java.util.List;

import org.jsonx.JSONObject;

public class TabRegions extends AbstractTab {
        
    // IDs
    public static final String TAB_ID = "ThemesRegionTab";
    
    public TabRegions(JSONObject tabd) {
        super(tabd, R.drawable.top_themes);
    }
    
    /**
     * Region themes come back in the order the database manager gives them; no sort is applied
     * here.
     */
    public List<Theme> _getRootThemes() {
        return ThemeManagerDB.instance().themes_for_regions();
    }
    
    public void startActivity(Activity currentActivity) {
        Intent intent = new Intent();
        intent.setClass(currentActivity, ActivityThemesList.class);
        intent.putExtra("AbstractTab.title", this.getTitle());
        currentActivity.startActivity(intent);
        makeCurrentTab();
    }
    
}
