/*
 * Shows the regions as two tabs, a themes list and a map, and opens one region when a list item is
 * picked. onItemClick uses the tapped position to index the current tab's locations and strips a
 * trailing " Artisans" from that title. It then finds the location with the remaining title among
 * all locations and stores it on the shared current tab as both location and region before
 * starting ActivityCBARegion. ActivityCBARegionsMap performs the same lookup for links on the map.
 * A ProviderHelper is created before the superclass onCreate and follows the pause and resume
 * calls.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityThemesList;
import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

import java.util.List;

/**
 * Activity for the CBA regions.<br/>
 *
 * Goes with layout: There is no layout.<br/>
 * Shows map or list with different locations.<br/>
 */
public class ActivityCBARegions
extends AbstractProviderActivityTab {
  //
  //
  // ============
  // On Create
  // ============
  //
  @Override
  public void onCreate(Bundle savedInstanceState) {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    // Created only when missing, and before super.onCreate, so it already exists when the
    // superclass runs.
    if (providerHelper == null) {
      providerHelper = new ProviderHelper(3);
      providerHelper.onCreate();
    } // if
    super.onCreate(savedInstanceState);
    //
    TabHost tabHost = getTabHost();
    if (tabHost == null) {
      LogHelper.error(true, this, "onCreate",
                      "this should never happen - almost certainly a programming error",
                      "tabHost=", tabHost);
      return;
    } // if
    //
    AbstractTab tab = AbstractTab.getCurrentTab();
    if (tab == null) {
      LogHelper.error(true, this, "onCreate",
                      "this should never happen - almost certainly a programming error",
                      "tab=", tab);
      return;
    } // if
    //
    Intent intentList = new Intent();
    intentList.setClass(this, ActivityThemesList.class);
    // The list tab uses the current tab's icon; the map tab uses a fixed drawable.
    TabHost.TabSpec specList = tabHost.newTabSpec("tab_list").setIndicator("Regions", new BitmapDrawable(DAB.context.getResources(), (Bitmap)tab.getIconBitmap())).setContent(intentList);
    tabHost.addTab(specList);
    //
    Intent intentMap = new Intent();
    intentMap.setClass(this, ActivityCBARegionsMap.class);
    TabHost.TabSpec specMap = tabHost.newTabSpec("tab_map").setIndicator("Map", DAB.context.getResources().getDrawable(R.drawable.tab_map)).setContent(intentMap);
    tabHost.addTab(specMap);
    //
    // --
    // never cast
    // --
    //
    ActivityTopList.configureTabActivity(tabHost);
    //
    DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
  } // onCreate()
  //
  //
  // ============
  // On Item Click
  // ============
  //
  // the item contains a (region) location
  //
  public void onItemClick(AdapterView<?> adapter, View view, int _position, long _id) {
    // _position is treated as an index into the current tab's locations list, not into the full
    // location list.
    LogHelper.debug(true, this, "onItemClick", "position=", _position);
    //
    AbstractTab tab = AbstractTab.getCurrentTab();
    if (tab == null) {
      LogHelper.error(true, this, "onItemClick",
                      "this should never happen - almost certainly a programming error",
                      "tab=", tab);
      return;
    } // if
    //
    List<Location> locations = tab.getLocations();
    // A position at or past the end is logged in the else branch and otherwise ignored.
    if (_position < locations.size()) {
      //
      // --
      // Remove trailing artisans
      // --
      //
      Location location0 = locations.get(_position);
      String region = location0.getTitle();
      // Example: "Coast Artisans" becomes "Coast"; a title without that exact ending is left
      // unchanged.
      region = region.replaceFirst("(.*) Artisans$", "$1");
      //
      // --
      // Now find it
      // --
      //
      List<Location> list = LocationManager.instance().getLocations();
      Location location1 = null;
      for (Location location: list) {
        if (StringHelper.isSame(location.getTitle(), region)) {
          location1 = location;
          break;
        } // if
      } // for
      //
      if (location1 == null) {
        return;
      } // if
      //
      // --
      // Now go on
      // --
      //
      tab.setLocation(location1);
      // Both are set because ActivityCBARegion.onResume later restores the location from the
      // stored region.
      tab.setCBARegion(location1);
      Intent intent = new Intent();
      // The region's title travels to the new activity under the extra key "AbstractTab.title".
      intent.putExtra("AbstractTab.title", location1.getTitle());
      intent.setClass(this, ActivityCBARegion.class);
      startActivity(intent);
    } else {
      LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", _position, "locations.size=", locations.size());
    } // if
  } // onItemClick()
  //
  //
  // ============
  // On Destroy
  // ============
  //
  @Override
  protected void onDestroy() {
    LogHelper.debug(true, this, "onDestroy", "called");
    //
    // keep order!!!
    //
    providerHelper = null;
    System.gc();
    //
    super.onDestroy();
  } // onDestroy()
  //
  //
  // ============
  // On Pause
  // ============
  //
  @Override
  public void onPause() {
    super.onPause();
    providerHelper.onPause();
  } // onPause()
  //
  //
  // ============
  // On Resume
  // ============
  //
  @Override
  public void onResume() {
    super.onResume();
    // Resumed after the superclass, mirroring onPause, which pauses after it.
    providerHelper.onResume();
  } // onResume()
  //
  //
} // ActivityCBARegions
