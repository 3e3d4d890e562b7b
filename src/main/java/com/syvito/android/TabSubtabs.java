/*
 * Opens a screen of subtabs for this tab, making the tab current before the activity starts.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import org.jsonx.JSONObject;

public class TabSubtabs extends AbstractTab {

    protected ArrayList<AbstractTab> items; // the subtabs of this tab

    public TabSubtabs(JSONObject tabd) {
        super(tabd, R.drawable.top_youtube);
        // Starts empty; isOK stays false until the list holds at least one subtab.
        if (this.items == null) {
            this.items = new ArrayList<AbstractTab>();
        }
    }

    public boolean isOK() {
        return this.items.size() > 0;
    }

    public void startActivity(Activity currentActivity) {
        // Here the tab is made current before launching, unlike the other tabs shown.
        makeCurrentTab();

        Intent intent = new Intent();
        intent.setClass(currentActivity, ActivitySubtabs.class);
        intent.putExtra("AbstractTab.title", this.getTitle());
        currentActivity.startActivity(intent);
    }

    public boolean needsDB() {
        return false;
    }

}
