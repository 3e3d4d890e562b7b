/*
 * Shows the "What's On" subthemes that have an event starting today or later, and lets the user
 * pick one for the current tab. onCreate binds the views, then builds the item list in
 * _configureData, then hands that list to an adapter in _configureUI, and that order matters
 * because the adapter wraps the list built earlier. Tapping a Theme row stores it on the
 * TabHIWhatsOn fetched from AbstractTab and closes the activity.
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
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsonx.JSONObject;

public class ActivityHIWhatsOnSelect
  extends AbstractActivityHIDrawerBasic
{
  public static final String TAB_ID = "HIWhatsOnSelect";
  
  public ImageButton uiOpenCloseButton;
  public View uiNavView;
  public ImageView uiNavIcon;
  public TextView uiNavTitle;
  public View uiView;
  public ListView uiListView;
  private ITTAdapter listViewAdapter;
  protected List<AbstractItem> items;
  private TabHIWhatsOn tab;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    
    super.onCreate(savedInstanceState);
    
    AbstractTab.commonActivityIntentSetup(this, this.getIntent());
    
    // Get tab (assume faulted in already)
    
    try
    {
      // If the cast fails or no tab exists, onCreate returns before setContentView, so the
      // activity shows no layout.
      this.tab = (TabHIWhatsOn)AbstractTab.getCurrentTab();
      
      if (this.tab == null)
        { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab); return; }
    }
    catch(ClassCastException _exp)
      { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", _exp); return; }
    
    // Setup UI
    
    setContentView(R.layout.hi_wrapper_list);
    // Binding must come before the configure calls, because _configureUI reads uiListView, uiView
    // and the nav views filled here.
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
    
    // Data comes first since _configureUI passes this.items to the adapter and checks it for null.
    this._configureData();
    this._configureUI();
    
    this._configureDrawerData();
    this._configureDrawerUI();
    
    // Restore any state
    
    UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
    
    // Notify posting engine that we are up and running
    
    PostHelper.onCreate(this);
  }
  @Override
  protected void onPause()
  {
    LogHelper.debug(true, this, "onPause", "called");
    super.onPause();
  }
  @Override
  protected void onResume()
  {
    LogHelper.debug(true, this, "onResume", "called");
    super.onResume();
  }
  @Override
  protected void onDestroy ()
  {
    LogHelper.debug(true, this, "onDestroy", "called");

    System.gc ();

    super.onDestroy();

    PostHelper.onDestroy (this);
  }
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    UIBundleHelper.saveActivityStateToBundle(this, outState);
  }
  
  public void uiListView_onItemClick(ListView _listView, Object _item)
  {
    if (!(_item instanceof Theme))
      { LogHelper.error(true, this, "unexpected item type", "_item=", _item); return; }
    
    // With no tab the selection is dropped and the activity stays open.
    if (this.tab == null)
      return;
    
    this.tab.setCurrentTheme((Theme)_item);
    
    finish();
  }
  
  protected void _configureData()
  {
    Set<Theme> includedSubthemes;
    Theme theme;
    List<Theme> subthemes;
    
    // A fresh empty list is made first, so if the theme lookup fails _configureUI still receives a
    // non-null, empty list.
    this.items = new ArrayList<AbstractItem>();
    
    theme = HIHelper.getThemeByTitle("What's On");
    
    if (theme == null)
      { LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", "What's On"); return; }
    
    subthemes = HIHelper.getSubthemesOfTheme(theme);
    
    // Get subthemes for future events only
    
    includedSubthemes = new HashSet<Theme>();
    
    String today = DateHelper.isoFormatDate(null);
    
    // Each location of the theme is scanned for at least one event that has not started before
    // today.
    for (Location nextLocation : HIHelper.getLocationsForTheme(theme))
    {
      for (JSONObject nextEvent : HIScheduleItem.getEventSchedule(nextLocation, true))
      {
        String eventStart = ItemJSON.getString(nextEvent, "event_start", null);
        // The dates are compared as strings, so the ISO format makes text order match date order;
        // a start equal to today, or beginning with today's date and followed by a time, compares
        // as not before today and counts.
        if (eventStart != null && today.compareTo(eventStart) <= 0)
        {
          // All themes of the location are added, not only subthemes; the filter below drops the
          // others.
          includedSubthemes.addAll(nextLocation.getThemes());
          // One qualifying event is enough for a location, so the rest of its schedule is skipped.
          break;
        }
      }
    }
    
    for (Theme nextSubtheme : includedSubthemes)
    {
      // Keeps only the subthemes of "What's On"; the set already removed duplicates shared by
      // several locations.
      if (subthemes.contains(nextSubtheme))
        this.items.add(nextSubtheme);
    }
    
    // The HashSet gives no order, so the list is sorted here for a stable display order.
    Collections.sort(this.items, new Theme.ThemeOrderComparator());
  }
  protected void _configureUI()
  {
    HIHelper.setupBackgroundView(this, this.uiView);
    
    if (this.uiListView == null)
      { LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); return; }
    
    if (this.items == null)
      { LogHelper.error(true, this, "_configureUI", "unexpected items=null"); return; }
    
    // The adapter keeps the items list given here, so it shows whatever _configureData put into
    // it.
    this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, this.items, null);
    
    StandardGraphics graphics = new StandardGraphics();
    
    graphics.setIconHidden(false);
    graphics.setSummaryHidden(true);
    graphics.setDistanceHidden(true);
    graphics.setStyled(false);
    
    this.listViewAdapter.setStandardGraphics(graphics);
    
    HIHolder holder = new HIHolder();
    
    this.listViewAdapter.setStandardHolder(holder);
    
    this.uiListView.setAdapter(this.listViewAdapter);
    
    HIHelper.setNavTitle(this, this.uiNavTitle, this.getIntent().getStringExtra("IKEY_TITLE"));
    // An empty icon name is passed to the nav icon setup.
    HIHelper.setNavIcon(this, this.uiNavIcon, "");
  }
}
