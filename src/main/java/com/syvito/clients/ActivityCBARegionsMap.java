/*
 * Loads an HTML region map from the media folder into a WebView and turns taps on its links into
 * region navigation. PhotosWebViewClient intercepts every link, takes the last path segment,
 * decodes it, strips a trailing " Artisans" and looks for a location with that title. goCBARegion
 * then stores the match on the shared current tab and starts ActivityCBARegion, the same steps
 * ActivityCBARegions.onItemClick takes for a list tap. No link ever loads inside the WebView
 * itself.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Map for the CBA regions.<br/>
 *
 * Goes with layout: location_photos.xml.<br/>
 * Shows a map with the regions.<br/>
 * Tapping a region link goes to that region.<br/>
 */
public class ActivityCBARegionsMap
extends AbstractProviderActivity {
  //
  // webview
  //
  private WebView webview;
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
    //
    super.onCreate(savedInstanceState);
    //
    setContentView(R.layout.location_photos);
    //
    webview = (WebView)findViewById(R.id.webview);
    // Routes link taps to PhotosWebViewClient; JavaScript is turned on for the map page.
    webview.setWebViewClient(new PhotosWebViewClient());
    webview.getSettings().setJavaScriptEnabled(true);
    webview.setBackgroundColor(App.instanceApp.getBackgroundColor());
    // The page is opened as a local file URL built from the media path that DAB.instance reports.
    String url = "file://" + DAB.instance.getPath("media", "region-map.html");
    //
    if (url != null) {
      LogHelper.debug(true, this, "onCreate", "url=", url);
      webview.loadUrl(url);
    } // if
  } // onCreate()
  //
  //
  // ============
  // Photos Web View Client
  // ============
  //
  private class PhotosWebViewClient
  extends WebViewClient {
    //
    // the last path segment of the link names the region
    //
    @Override
    public boolean shouldOverrideUrlLoading(WebView _view, String _url) {
      // Example: ".../North%20Artisans?x=1" gives "North%20Artisans", because the greedy prefix
      // runs to the last slash and the trailing .* drops any query; a URL without a slash comes
      // back unchanged.
      String name = _url.replaceFirst(".*/([^/?]+).*",
                                      "$1");
      String region;
      try {
        // Decoding turns %20 and + into spaces, giving "North Artisans".
        region = URLDecoder.decode(name,
                                   "utf-8");
      } catch (UnsupportedEncodingException _x) {
        // Even when decoding fails, returning true still keeps the WebView from following the
        // link.
        return true;
      } // try
      region = region.replaceFirst("(.*) Artisans$", "$1");
      LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=", _url, "region=", region);
      List<Location> locations = LocationManager.instance().getLocations();
      for (Location location: locations) {
        if (StringHelper.isSame(location.getTitle(), region)) {
          goCBARegion(location);
          return true;
        } // if
      } // for
      LogHelper.debug(true, this, "shouldOverrideUrlLoading", "REGION NOT FOUND", "region=", region);
      // An unknown region is only logged; every path returns true, so the map page never navigates
      // away.
      return true;
    } // shouldOverrideUrlLoading()
    //
  } // PhotosWebViewClient
  //
  //
  // ============
  // Go CBA Region
  // ============
  //
  void goCBARegion(Location _l) {
    // Both guards log and return before the tab is changed or any activity is started.
    if (_l == null) {
      LogHelper.error(true, this, "onCBARegion",
                      "this should never happen - almost certainly a programming error",
                      "l=", _l);
      return;
    } // if
    //
    AbstractTab tab = AbstractTab.getCurrentTab();
    if (tab == null) {
      LogHelper.error(true, this, "onCBARegion",
                      "this should never happen - almost certainly a programming error",
                      "tab=", tab);
      return;
    } // if
    //
    tab.setLocation(_l);
    // Sets both location and region, as ActivityCBARegions.onItemClick does, so that
    // ActivityCBARegion.onResume can restore the region.
    tab.setCBARegion(_l);
    Intent intent = new Intent();
    intent.putExtra("AbstractTab.title", _l.getTitle());
    intent.setClass(this, ActivityCBARegion.class);
    startActivity(intent);
  } // goCBARegion()
  //
} // ActivityCBARegionsMap
