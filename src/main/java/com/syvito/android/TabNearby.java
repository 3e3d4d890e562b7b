/*
 * Opens the nearby screen: a locations list when isFK() holds, the locations tab otherwise. It
 * then gives the tab a nearby theme and makes it current.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ThemeNearby;

import org.jsonx.JSONObject;

public class TabNearby extends AbstractTab {
    
    // IDs
    public static final String TAB_ID = "NearbyLocationTab";

    public TabNearby(JSONObject tabd) {
        super(tabd, R.drawable.top_nearby);
    }
    
    public void startActivity(Activity currentActivity) {
        Intent intent = new Intent();
        intent.putExtra("AbstractTab.title", this.getTitle());
        if (App.instanceApp.isFK()) {
            intent.setClass(currentActivity, ActivityLocationsList.class);
        } else {
            intent.setClass(currentActivity, ActivityLocationsTab.class);
        }
        currentActivity.startActivity(intent);
        
        // Set after the activity is launched, so every start gets a fresh nearby theme.
        this.theme = new ThemeNearby();
        makeCurrentTab();
    }    
    
}
