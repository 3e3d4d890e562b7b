/*
 * Opens the share screen under the tab's title. The tab is offered only when the app reports
 * hasSMComment(), and it works without the database.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import org.jsonx.JSONObject;

public class TabShare extends AbstractTab {
    
    // IDs
    public static final String TAB_ID = "SMCommentTab";
    
    public TabShare(JSONObject tabd) {
        super(tabd, R.drawable.top_share);
    }
    
    public boolean isOK() {
        return App.instanceApp.hasSMComment();
    }
    
    public void startActivity(final Activity currentActivity) {
        Intent intent = new Intent();
        intent.setClass(currentActivity, ActivityShare.class);
        intent.putExtra("AbstractTab.title", this.getTitle());
        currentActivity.startActivity(intent);
    }
    
    public boolean needsDB() {
        return false;
    }
    
}
