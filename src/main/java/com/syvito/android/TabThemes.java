/*
 * Opens the themes list with the listing themes as roots. A location counts as navigable when its
 * type matches the tab's setting.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import java.util.Collections;
import java.util.List;

import org.jsonx.JSONObject;

public class TabThemes extends AbstractTab {
        
    // IDs
    public static final String TAB_ID = "ThemesListingTab";
    
    public TabThemes(JSONObject tabd) {
        super(tabd, R.drawable.top_themes);
    }
    
    public List<Theme> _getRootThemes() {
        // The list from the database is sorted in place by each theme's order before it is
        // returned.
        List<Theme> themes = ThemeManagerDB.instance().themes_for_listings(false);
        Collections.sort(themes, new Theme.ThemeOrderComparator());     
        return themes;
    }
    
    public void startActivity(Activity currentActivity) {
        Intent intent = new Intent();
        intent.putExtra("AbstractTab.title", this.getTitle());
        intent.setClass(currentActivity, ActivityThemesList.class);
        currentActivity.startActivity(intent);
        makeCurrentTab();
    }
    
	public boolean isNavigationSupportedForLocation(Location l) {
		// Only the type is compared, defaulting to "listing"; unlike TabNamed, no theme membership
		// is checked.
		String ltype = this.getString("ltype", "listing");
		if (StringHelper.isSame(l.ltype(), ltype)) {
			return true;
		} else {
			return false;
		}
	}

}
