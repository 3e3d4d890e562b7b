/*
 * Lists locations around a reference location. Callers set it with setReferenceLocation before
 * startActivity, because the theme is built from it at start. The item adapter shows distances as
 * offsets from that reference and marks the reference itself with the tab's icon.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemGeneric;
import com.syvito.common.Location;
import com.syvito.common.ThemeNearbyLocation;

import org.jsonx.JSONObject;

public class TabNearbyLocation extends AbstractTab {
    
    // IDs
    public static final String TAB_ID = "NearbyLocationTab";
    
    private Location referenceLocation;

    public TabNearbyLocation(JSONObject tabd) {
        super(tabd, R.drawable.pin_orange_32);
        this.setLocationsListItemAdpater(new ItemAdapterForNearbyLocation());
    }
    
    public void setReferenceLocation(Location referenceLocation) {
        this.referenceLocation = referenceLocation;
    }

    public Location getReferenceLocation() {
        return referenceLocation;
    }

    public void startActivity(Activity currentActivity) {
        Intent intent = new Intent();
        intent.setClass(currentActivity, ActivityLocationsTab.class);
        intent.putExtra("AbstractTab.title", this.getTitle());
        currentActivity.startActivity(intent);
        
        this.theme = new ThemeNearbyLocation(this.referenceLocation);
        makeCurrentTab();
    }
    
    protected class ItemAdapterForNearbyLocation extends ItemAdapterForTab {
        
        @Override
        public AbstractItem adaptItem(AbstractItem item) {
            ItemGeneric adapted = (ItemGeneric) super.adaptItem(item);
            // Each location's own distance text gets a leading "+ ".
            if (item instanceof Location) {
                Location l = (Location) item;
                adapted.distanceToUserAsString = "+ " + l.getDistanceToLocationAsString();
            }
            
            // The reference item is matched by identity and gets the tab's icon and no distance.
            // When the current tab is another kind, the cast fails and the item stays as adapted
            // above.
            try {
                TabNearbyLocation tab = (TabNearbyLocation) getCurrentTab();
                if (item == tab.getReferenceLocation()) {
                    adapted.iconBitmap = getCurrentTab().getIconBitmap();
                    adapted.distanceToUserAsString = "";
                }                
            } catch (ClassCastException e) {                
            }

            return adapted;
        }
    }    
    
}
