/*
 * Shows a list screen of the locations that belong to one theme, looked up by its title, and
 * leaves out any location whose event end has already passed. onCreate first prepares the shared
 * singletons and the current tab. It then inflates the layout and binds the public ui fields by
 * name. _configureData runs before _configureUI because the adapter is built from the locations
 * list that the data step fills. Drawer setup follows, and saved state is restored last so it
 * applies to the freshly built views. A click on a Location row is handed to HIHelper.goListing.
 */
package com.syvito.clients;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHISpecialOffers extends AbstractActivityHIDrawerBasic {

  //*********************************************************************************************
  //**Constants
  //*********************************************************************************************
  public static final String THEME_NAME = "Special Offers";

  //*********************************************************************************************
  //**Instance Variables
  //*********************************************************************************************
  private ITTAdapter listViewAdapter;
  /**
   * The current tab from AbstractTab, cast to this screen's tab type; onCreate stops early when it
   * is null.
   */
  TabHISpecialOffers tab;
  Theme theme;
  /**
   * Filled and sorted by _configureData; it stays null when the theme lookup fails, and
   * _configureUI then shows an empty list instead.
   */
  List<LocationDB> locations;

  // bound by name in UIHelper.bindViews
  public ListView uiListView;
  public ImageView uiNavIcon;
  public TextView uiNavTitle;
  public View uiNavView;
  public ImageButton uiOpenCloseButton;
  public View uiView;

  //*********************************************************************************************
  //**Lifecycle Methods
  //*********************************************************************************************
  @Override
  public void onCreate(Bundle _bundle) {
    // DAB and DABLL are created before super.onCreate, so setup in the base class can already rely
    // on them.
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(_bundle);
    AbstractTab.commonActivityIntentSetup(this, this.getIntent());
    try {
      tab = (TabHISpecialOffers)AbstractTab.getCurrentTab();
      if (tab == null) {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
        return;
      }
    } catch (ClassCastException _e) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", _e);
    }
    // The layout must be set before bindViews, which looks up the views for the ui fields declared
    // above.
    this.setContentView(R.layout.hi_wrapper_list);
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
    // Data comes before UI because _configureUI wraps this.locations in the list adapter.
    this._configureData();
    this._configureUI();
    this._configureDrawerData();
    this._configureDrawerUI();
    // Runs after the views and adapter exist, so the saved state is applied to the built UI rather
    // than overwritten by it.
    UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
    PostHelper.onCreate(this);
  }//callback

  @Override
  protected void onPause() {
    LogHelper.debug(true, this, "onPause", "called");
    super.onPause();
  }//callback

  @Override
  protected void onResume() {
    LogHelper.debug(true, this, "onResume", "called");
    super.onResume();

  }//callback

  @Override
  protected void onDestroy() {
    LogHelper.debug(true, this, "onDestroy", "called");
    System.gc();
    super.onDestroy();
    PostHelper.onDestroy(this);
  }//callback

  @Override
  protected void onSaveInstanceState(Bundle _bundle) {
    super.onSaveInstanceState(_bundle);
    // State is also written here through UIBundleHelper, which restores it in onCreate.
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);
  }//callback

  //*********************************************************************************************
  //**Implementation of ui callbacks
  //*********************************************************************************************
  public void uiListView_onItemClick(ListView _listView, Object _item) {
    LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
    // Only Location items lead to a listing, with fromDetours passed as false; any other item type
    // is only logged.
    if (_item instanceof Location) {
      Location location = (Location)_item;
      boolean fromDetours = false;
      HIHelper.goListing(this, location, fromDetours);
    } else {
      LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
    }
  }
  
  //*********************************************************************************************
  //**Instance (AKA "private") methods
  //*********************************************************************************************
  protected void _configureData() {
    // The theme is found by its English title constant; when it is missing, analytics are skipped
    // and locations stays null.
    theme = HIHelper.getThemeByTitle(THEME_NAME);
    if (theme == null) {
      LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", THEME_NAME);
      return;
    }
    
    
    DAB.analyticsTrackGeneral(THEME_NAME);
    DAB.analyticsTrackTheme(theme);
    
    // An LocationDB qualifies to be in this list if it is either
    // 1. an ordinary un-expiring LocationDB; or
    // 2. it has an eventEnd that is in the future
    String today = DateHelper.isoFormatDate(null);
    
    this.locations = new ArrayList<LocationDB>();
    // A candidate is kept only if it is a LocationDB and its event end, when set, is not earlier
    // than today; a location with no event end is always kept.
    for (Location location : HIHelper.getLocationsForTheme(theme)) {
      if (location instanceof LocationDB == false) continue;
      String eventEnd = location.getEventEnd();
      if (StringHelper.isNotEmpty(eventEnd)) {
        // Both values are ISO date strings compared as text, so an end date earlier than today
        // sorts lower and is skipped, while an end equal to today gives 0 and the location still
        // shows on its last day.
        if (eventEnd.compareTo(today) < 0) {
          continue;//Note: we are skipping an expired LocationDB
        }
      }
      this.locations.add((LocationDB)location);
    }
    // Sorted in place before the adapter is built, so the rows appear in this order.
    LocationHelper.sortByStartFeaturedDistanceTitle(this.locations);
  }

  protected void _configureUI() {
    HIHelper.setupBackgroundView(this, this.uiView);
    HIHelper.setNavIcon(this, this.uiNavIcon, "");
    if (this.uiNavTitle != null) {
      this.uiNavTitle.setText(Translations.translate(THEME_NAME, "lHISpecialOffers"));
    }
    if (this.uiListView == null) {
      LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
      return;
    }
    // A null list is replaced by an empty one, so the adapter can still show its no-results
    // message.
    List<LocationDB> items = (this.locations != null) ? this.locations : new ArrayList<LocationDB>();
    this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, items, null);
    // The rows show the icon and hide the summary and distance, with styling turned off.
    StandardGraphics g = new StandardGraphics();
    g.setIconHidden(false);
    g.setSummaryHidden(true);
    g.setDistanceHidden(true);
    g.setStyled(false);
    this.listViewAdapter.setStandardGraphics(g);
    this.listViewAdapter.setStandardHolder(new HIHolder());
    this.listViewAdapter.setNoResultsMessage(Translations.translate("There are currently no Special Offers", "lHINoSpecialOffers"));
    this.uiListView.setAdapter(this.listViewAdapter);
    // The translated title set above may be replaced here by the theme-based title from HIHelper.
    HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
    HIHelper.setNavIcon(this, this.uiNavIcon, "");
  }
}
