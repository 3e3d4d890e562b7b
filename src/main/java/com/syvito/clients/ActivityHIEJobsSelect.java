/*
 * Offers the subthemes of the THEME_NAME theme that at least one of its locations carries, as a
 * sorted list to pick from. onCreate needs a TabHIEJobs from AbstractTab.getCurrentTab; without
 * one it logs and returns before any layout is set. The list is built once in onCreate. Picking a
 * row stores that subtheme on the tab and finishes, and ActivityHIEJobs reads the current theme
 * from its own tab when it resumes.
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
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityHIEJobsSelect extends AbstractActivityHIDrawerBasic
{
  /**
   * The same string ActivityHIEJobs uses as the id of its selector row.
   */
  public static final String TAB_ID = "HIEJobsSelect";
  
  public ListView uiListView;
  public ImageButton uiOpenCloseButton;
  public View uiView;
  public TextView uiNavTitle;
  public ImageView uiNavIcon;
  public View uiNavView;
  protected List<AbstractItem> items;
  private ITTAdapter listViewAdapter;
  private TabHIEJobs tab;
  
  @Override
  public void onCreate(Bundle bundle)
  {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    
    super.onCreate(bundle);

    AbstractTab.commonActivityIntentSetup(this, this.getIntent());
    
    try
    {
      // Both early returns skip setContentView, so the screen is left without content.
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
      return;
    }
    
    setContentView(R.layout.hi_wrapper_list);
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
    
    _configureData();
    _configureUI();
    
    _configureDrawerData();
    _configureDrawerUI();
    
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
    
    super.onResume();
  }

  @Override
  protected void onDestroy()
  {
    LogHelper.debug(true, this, "onDestroy", "called");
    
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

  public void uiListView_onItemClick(ListView listView, Object item)
  {
    if (!(item instanceof Theme))
    {
      LogHelper.error(true, this, "unexpected item type", "_item=", item);
      return;
    }

    if (this.tab == null)
      return;
    
    // Stores the choice on the tab, then finishes so ActivityHIEJobs resumes and rebuilds its list
    // for that subtheme.
    this.tab.setCurrentTheme((Theme)item);
    
    this.finish();
  }

  protected void _configureData()
  {
    // The list is created first, so a missing theme leaves it empty and _configureUI still builds
    // an adapter with no rows.
    this.items = new ArrayList<AbstractItem>();

    Theme theme = HIHelper.getThemeByTitle(ActivityHIEJobs.THEME_NAME);
    if (theme == null)
    {
      LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", ActivityHIEJobs.THEME_NAME);
      return;
    }      
    
    List<Theme> subthemes = HIHelper.getSubthemesOfTheme(theme);
    
    // only offer subthemes that actually have listings
    Set<Theme> subthemes_set = new HashSet<Theme>();
    // Example: locations tagged {Positions Vacant, Kitchen} and {Positions Vacant, Kitchen,
    // Retail} give the set {Positions Vacant, Kitchen, Retail}; the check against subthemes then
    // drops any that is not listed there.
    for (Location location : HIHelper.getLocationsForTheme(theme))
      subthemes_set.addAll(location.getThemes());
    
    for (Theme st : subthemes_set)
      if (subthemes.contains(st))
        this.items.add(st);
    
    // The set removes duplicates but its order is arbitrary, so the rows are sorted with
    // Theme.ThemeOrderComparator.
    Collections.sort(this.items, new Theme.ThemeOrderComparator());  
  }
  
  protected void _configureUI()
  {
    HIHelper.setupBackgroundView(this, this.uiView);
    
    if (this.uiListView == null)
    {
      LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
      return;
    }
    
    if (this.items == null)
    {
      LogHelper.error(true, this, "_configureUI", "unexpected items=null");
      return;
    }
    
    // Same row style as the home screen: hi_item, icon shown, summary and distance hidden.
    this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, this.items, null);
    
    StandardGraphics standardGraphics = new StandardGraphics();
    standardGraphics.setIconHidden(false);
    standardGraphics.setSummaryHidden(true);
    standardGraphics.setDistanceHidden(true);
    standardGraphics.setStyled(false);
    this.listViewAdapter.setStandardGraphics(standardGraphics);
    
    HIHolder standardHolder = new HIHolder();
    this.listViewAdapter.setStandardHolder(standardHolder);
    
    this.uiListView.setAdapter(this.listViewAdapter);
    // The title comes from the IKEY_TITLE extra, which ActivityHIEJobs sets to Select category.
    HIHelper.setNavTitle(this, this.uiNavTitle, this.getIntent().getStringExtra("IKEY_TITLE"));
    HIHelper.setNavIcon(this, this.uiNavIcon, "");
  }
}
