/*
 * Shows one previously chosen region as a set of tabs: a detail tab, a photos tab only when the
 * current location has photos, and an artisans list whose icon comes from the current tab. Every
 * tab reads the region through the shared AbstractTab.getCurrentTab(). onResume makes the region
 * stored with setCBARegion the current location again and, when a matching artisans theme exists,
 * selects it. A ProviderHelper is created before the superclass onCreate and is paused and resumed
 * along with the activity.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationDetail;
import com.syvito.android.ActivityLocationPhotos;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

/**
 * Activity for the CBA region.<br/>
 *
 * Goes with layout: There is no layout.<br/>
 * Shows detail, photos (if any) and artisans of the region as tabs.<br/>
 */
public class ActivityCBARegion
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
    // Both guards stop before any tab is added, leaving an empty tab host after logging the error.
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
    Intent intentToList = new Intent();
    intentToList.setClass(this, ActivityLocationDetail.class);
    // Each tab runs its own activity, started from the intent given as its content.
    TabHost.TabSpec spec1 = tabHost.newTabSpec("tab_list").setIndicator("Detail", DAB.context.getResources().getDrawable(R.drawable.tab_about)).setContent(intentToList);
    tabHost.addTab(spec1);
    //
    // photos tab only when the location has photos
    //
    boolean doTabPanoramas = AbstractTab.getCurrentTab().getLocation().hasPhotos();
    // The host holds two or three tabs depending on hasPhotos, so the position of the artisans tab
    // is not fixed.
    if (doTabPanoramas) {
      Intent intentMap = new Intent();
      intentMap.setClass(this, ActivityLocationPhotos.class);
      TabHost.TabSpec spec2 = tabHost.newTabSpec("tab_photos").setIndicator("Photos", DAB.context.getResources().getDrawable(R.drawable.tab_photos)).setContent(intentMap);
      tabHost.addTab(spec2);
    }
    //
    Intent intentArtisans = new Intent();
    intentArtisans.setClass(this, ActivityLocationsList.class);
    // The artisans tab reuses the current tab's own icon, cast to Bitmap and wrapped as a
    // drawable.
    TabHost.TabSpec specArtisans = tabHost.newTabSpec("tab_artisans").setIndicator("Artisans", new BitmapDrawable(DAB.context.getResources(), (Bitmap)tab.getIconBitmap())).setContent(intentArtisans);
    tabHost.addTab(specArtisans);
    //
    // --
    // NEVER cast tabHost
    // --
    //
    ActivityTopList.configureTabActivity(tabHost);
    //
    DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
  } // onCreate()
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
    //
    // restore the region as current location and its artisans theme
    //
    AbstractTab tab = AbstractTab.getCurrentTab();
    if (tab != null) {
      // The region stored earlier through setCBARegion is made the tab's location again on every
      // resume.
      Location location = tab.getCBARegion();
      if (location != null) {
        tab.setLocation(location);
        //
        String title = location.getTitle();
        // Example: a region titled "Hill" looks up the theme "Hill Artisans (Artisan Regions)"; if
        // no such theme exists, the tab keeps its current theme.
        String theme = title + " Artisans (Artisan Regions)";
        Theme t = ThemeManagerDB.instance().getThemeByTitle(theme);
        if (t != null) {
          tab.setTheme(t);
        }
      } // if
    } // if
    //
    providerHelper.onResume();
  } // onResume()
  //
  //
} // ActivityCBARegion
