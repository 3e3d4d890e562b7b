/*
 * Lists vacant positions for the subtheme currently chosen on a TabHIEJobs, under the theme whose
 * title is THEME_NAME. onResume rebuilds everything each time. It finds the theme, then keeps or
 * picks a current subtheme on the tab. It refills items with a selector row followed by that
 * subtheme's locations and creates a new adapter. Tapping the selector row opens
 * ActivityHIEJobsSelect, which stores a chosen subtheme on the tab and finishes, so the next
 * onResume here shows the new choice. Section headers are written onto the LocationDB objects
 * themselves and cleared again in onDestroy.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIEJobs extends AbstractActivityHIDrawerBasic
{
  /**
   * The title used to look up the parent theme; ActivityHIEJobsSelect reads it too, so both
   * screens resolve the same theme.
   */
  static String THEME_NAME = "Positions Vacant";
  
  public ListView uiListView;
  public ImageButton uiOpenCloseButton;
  public View uiView;
  public TextView uiUpdateStatus;
  public TextView uiNavTitle;
  public ImageView uiNavIcon;
  public View uiNavView;
  List<AbstractItem> items;
  TabHIEJobs tab;
  Theme theme;
  List<Theme> subthemes;
  private ITTAdapter listViewAdapter;

  @Override
  public void onCreate(Bundle bundle)
  {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    
    super.onCreate(bundle);

    AbstractTab.commonActivityIntentSetup(this, this.getIntent());
    
    try
    {
      this.tab = (TabHIEJobs)AbstractTab.getCurrentTab();
      if (this.tab == null)
      {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
        return;
      }
    }
    catch(ClassCastException e)
    {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);
    }

    setContentView(R.layout.hi_wrapper_list);
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
    // The update status text is hidden, and nothing in this class shows it again.
    UIHelper.makeVisible(this.uiUpdateStatus, false);
    
    UIBundleHelper.restoreActivityStateFromBundle(this, bundle);
    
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
    
    // Built here rather than in onCreate so a subtheme chosen in ActivityHIEJobsSelect appears on
    // return. The order matters: _updateData needs the theme and list from _configureData, and
    // _configureUI needs the filled list.
    this._configureData();
    this._updateData();
    this._configureUI();
    
    this._configureDrawerData();
    this._configureDrawerUI();
    
    if (this.listViewAdapter != null)
      this.listViewAdapter.notifyDataSetChanged();
    
    super.onResume();
  }

  @Override
  protected void onDestroy()
  {
    LogHelper.debug(true, this, "onDestroy", "called");
    
    // _updateItems set headers on LocationDB objects; they are cleared across the parent theme's
    // locations so they do not stay on those objects after this screen is gone.
    LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(this.theme));
    
    System.gc();
    super.onDestroy();
    
    PostHelper.onDestroy(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    UIBundleHelper.saveActivityStateToBundle(this, bundle);
  }
  
  @Override
  protected boolean isOK()
  {
    // Returns false when the tab or the theme is missing, for example after the title lookup in
    // _updateTheme found nothing.
    if (this.tab == null)
    {
      LogHelper.error(true, this, "isOK", "tab == null");
      return false;
    }

    if (this.theme == null)
    {
      LogHelper.error(true, this, "isOK", "theme == null");
      return false;
    }

    return true;
  }
  
  public void uiListView_onItemClick(ListView listView, Object item)
  {
    LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", listView, "_item=", item);
    
    // Location rows open their listing, and the selector row, recognised by its id, opens the
    // category picker; other items are ignored.
    if (item instanceof Location)
    {
      Location local_item = (Location)item;
      HIHelper.goListing(this, local_item, false);
    }
    else if ((item instanceof ItemJSON) && StringHelper.isSame(((ItemJSON)item).getString("id", null), "HIEJobsSelect"))
    {
      Intent intent = new Intent();
      intent.setClass(this, ActivityHIEJobsSelect.class);
      intent.putExtra("IKEY_TITLE", "Select category");
      this.startActivity(intent);
    }
  }

  protected void _configureData()
  {
    DAB.analyticsTrackGeneral("HIEJobs");
    _updateTheme();
    DAB.analyticsTrackTheme(this.theme);
    _updateSubthemes();
    // A fresh list each resume; _updateItems fills it and _configureUI hands it to a new adapter.
    this.items = new ArrayList<AbstractItem>();
  }

  protected void _updateData()
  {
    _updateLocation();
    _updateItems();
  }
  
  protected void _updateLocation()
  {
    if (this.tab == null)
      return;

    if (this.theme == null)
    {

    }
  }

  protected void _updateTheme()
  {
    // When no theme has this title, theme stays null, a long toast says nothing is advertised, and
    // the later steps skip their work.
    this.theme = HIHelper.getThemeByTitle(THEME_NAME);
    if (this.theme == null)
    {
      LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", THEME_NAME);
      Toast.makeText(DAB.context, "No positions are currently advertised", Toast.LENGTH_LONG).show();
      return;
    }      
  }
  
  protected void _updateSubthemes()
  {
    if ((this.tab == null) || (this.theme == null))
      return;
    
    this.subthemes = HIHelper.getSubthemesOfTheme(this.theme);
    if ((this.subthemes == null) || this.subthemes.isEmpty())
    {
      LogHelper.error(true, this, "_get_locations", "UNEXPECTED MISSING SUBTHEMES=", this.theme);
      return;
    }
    
    // A stored subtheme is kept only while it is still one of the theme's subthemes. Example: with
    // none stored, [Kitchen, All Positions, Retail] gives All Positions and [Kitchen, Retail]
    // gives Kitchen.
    Theme subtheme = this.tab.getCurrentTheme();
    if ((subtheme != null) && this.subthemes.contains(subtheme))
      return;
    
    // the stored theme is missing or stale: prefer "All Positions", else the first subtheme
    subtheme = null;
    for (Theme t : this.subthemes)
    {
      if (StringHelper.isSame(t.getTitle(), "All Positions"))
      {
        subtheme = t;
        break;
      }
    }
    
    if (subtheme == null)
      subtheme = this.subthemes.get(0);

    this.tab.setCurrentTheme(subtheme);
  }
  
  protected void _updateItems()
  {
    if (this.tab == null)
      return;

    if (this.theme == null)
      return;
    
    Theme current_theme = this.tab.getCurrentTheme();
    if (current_theme == null)
      return;
    
    this.items.clear();

    // Only the first location gets the header; every other one is set to null, which removes any
    // header left from an earlier run. Each location must be a LocationDB or the cast throws.
    boolean first = true;

    for (Location location : HIHelper.getLocationsForTheme(current_theme))
    {
      if (first)
      {
        first = false;
        ((LocationDB)location).setSectionHeader("Positions vacant");
      }
      else
        ((LocationDB)location).setSectionHeader(null);
      
      this.items.add((LocationDB)location);
    }
    
    // The selector row goes in at index 0 after the loop, above the locations. Example: three
    // locations give [selector headed Select Category, first location headed Positions vacant,
    // second, third]; no locations leave only the selector.
    ItemJSON item = new ItemJSON();
    this.items.add(0, item);
    item.setString("id", "HIEJobsSelect");
    item.setString("title", current_theme.getTitle());
    item.setString("_sectionHeader", "Select Category");
  }
  
  protected void _configureUI()
  {
    HIHelper.setupBackgroundView(this, this.uiView);
    
    if (this.uiListView == null)
    {
      LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
      return;
    }
    
    if (this.theme == null)
    {
      LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
      return;
    }

    if (this.items == null)
    {
      LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
      return;
    }
    
    // Rows use hi_item_transit with distance shown and icon, summary and styling off; the holder's
    // default icon comes from the theme.
    this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.items, null);
    
    StandardGraphics standardGraphics = new StandardGraphics();
    standardGraphics.setIconHidden(true);
    standardGraphics.setSummaryHidden(true);
    standardGraphics.setDistanceHidden(false);
    standardGraphics.setStyled(false);
    this.listViewAdapter.setStandardGraphics(standardGraphics);
    
    HIHolder standardHolder = new HIHolder();
    standardHolder.setDefaultIcon(HIHelper.iconForItem(this.theme));
    this.listViewAdapter.setStandardHolder(standardHolder);

    this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));

    this.uiListView.setAdapter(this.listViewAdapter);
    // Unlike the home screen, the title and icon come from the theme rather than from the
    // IKEY_TITLE extra.
    HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
    HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);
  }
}
