/*
 * Opens a search screen: a locations list when isFK() holds, the locations tab otherwise. The
 * intent carries the "AbstractTab.is_search" extra, and the tab then gets a search theme and
 * becomes current.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ThemeSearch;
import com.syvito.helper.LogHelper;

import org.jsonx.JSONObject;

public class TabSearch extends AbstractTab {
    
    // IDs
    public static final String TAB_ID = "SearchTab";
    
    public TabSearch(JSONObject tabd) {
        super(tabd, R.drawable.top_search);
    }
    
    /**
     * Always true here, marking this tab as the search tab.
     */
    public boolean isSearch() {
        return true;
    }
    
    public void startActivity(Activity currentActivity) {

        LogHelper.debug(true, this, "AbstractTab.IKEY_IS_SEARCH=", true);
        
        Intent intent = new Intent();
        
        if (App.instanceApp.isFK()) {
            intent.setClass(currentActivity, ActivityLocationsList.class);
        } else {
            intent.setClass(currentActivity, ActivityLocationsTab.class);
        }
        intent.putExtra("AbstractTab.title", this.getTitle());
        intent.putExtra("AbstractTab.is_search", true);
        currentActivity.startActivity(intent);
        
        this.theme = new ThemeSearch();
        makeCurrentTab();
    }
    
    /**
     * Text shown when a search finds nothing.
     */
    public String getNoResultsMessage() {
        return "No Matches";
    }
    
}
