/*
 * Offers a settings list built from the settings types that report themselves valid; the Facebook
 * settings entry is the only candidate here.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;

import org.jsonx.JSONObject;

public class TabSettings extends AbstractTab {
    
    // IDs
    public static final String TAB_ID = "SettingsTab";
    
    protected static ArrayList<Settings> items; // a static list of the valid settings
    
    
    public TabSettings(JSONObject tabd) {
        super(tabd, R.drawable.top_settings);
        // Built once, by the first tab constructed, and shared by every later instance. Invalid
        // settings are left out and the rest are sorted with the settings comparator.
        if (items == null) {
            items = new ArrayList<Settings>();
            Settings settings;
            settings = new SettingsSMFacebook();
            if (settings.isValid()) {
                items.add(settings);
            }
            Collections.sort(items, new Settings.SettingsComparitor());
        }
    }
    
    /**
     * The tab is hidden when no setting is valid.
     */
    public boolean isOK() {
        return items.size() > 0;
    }
    
    public void startActivity(Activity currentActivity) {
        Intent intent = new Intent();
        intent.setClass(currentActivity, ActivitySettingsList.class);
        intent.putExtra("AbstractTab.title", this.getTitle());
        currentActivity.startActivity(intent);
    }
    
    public boolean needsDB() {
        return false;
    }
    
}
