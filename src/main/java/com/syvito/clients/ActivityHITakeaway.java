package com.syvito.clients;

import android.os.Bundle;
import android.view.MotionEvent;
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
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the takeaway listings. Tapping an entry that has a "url" opens that address externally.
 */
public class ActivityHITakeaway
  extends AbstractActivityHIDrawerBasic
{
  // standard activity data
  public String guid;

  // our theme
  Theme theme;

  // ==========================================================================
  // data
  // ==========================================================================

  // all locations
  List<AbstractItem> locations;

  // ==========================================================================
  // UI
  // ==========================================================================

  // main view
  public View uiView;

  // root listview
  public ListView uiListView;

  // app bar UI
  public ImageButton uiOpenCloseButton;
  public TextView uiNavTitle;
  public View uiNavView;
  public ImageView uiNavIcon;

  // theme listview adapter
  private ITTAdapter listViewAdapter;

  // ==========================================================================
  // lifecycle - onCreate
  // ==========================================================================

  // called when this activity is first created
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    LogHelper.debug(true,this,"onCreate","called");

    // ensure we are initialized
    DAB.createIfNeeded(this);
    // DAB and DABLL are created before super.onCreate runs.
    DABLL.createIfNeeded(this);

    // allow parent classes to process this first
    super.onCreate(savedInstanceState);

    // force our intent to copy in the data from the current tab
    AbstractTab.commonActivityIntentSetup(this,this.getIntent());

    // set our layout
    setContentView(R.layout.hi_wrapper_list);

    // apply cached views
    UIHelper.bindViews(this);
    // bindViews runs first so fields like uiListView are filled before buttons, lists and
    // _configureUI use them.
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    // configure our listView and adapters
    this._configureData();
    // _configureData must run first, because _configureUI builds the adapter from this.locations
    // and this.theme.
    this._configureUI();

    // configure our drawer
    this._configureDrawerData();
    this._configureDrawerUI();

    // restore activity state and configure UI from it
    UIBundleHelper.restoreActivityStateFromBundle(this,savedInstanceState);

    // configure ourself to handle push notifications
    PostHelper.onCreate(this);
  }

  // ==========================================================================
  // lifecycle - other
  // ==========================================================================

  @Override
  protected void onPause()
  {
    LogHelper.debug(true,this,"onPause","called");
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    LogHelper.debug(true,this,"onResume","called");
    super.onResume();
  }

  @Override
  protected void onDestroy()
  {
    LogHelper.debug(true,this,"onDestroy","called");
    // System.gc only requests a collection; the runtime may ignore it.
    System.gc();
    super.onDestroy();
    PostHelper.onDestroy(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle)
  {
    // State is saved here, and onCreate restores it only after the list and drawer are built, so
    // it applies to views that already exist.
    UIBundleHelper.saveActivityStateToBundle(this,bundle);
    super.onSaveInstanceState(bundle);
  }

  // ==========================================================================
  // events
  // ==========================================================================

  public void uiListView_onItemClick(ListView _listView, Object _item)
  {
    LogHelper.debug(true,this,"uiListView_onItemClick","CLICKED","_listView=",_listView,"_item=",_item);

    // handle our ItemJSON items, external web
    if (_item instanceof ItemJSON) {
      ItemJSON _itemJSON = (ItemJSON)_item;
      String _url = _itemJSON.getString("url",null);
      if (!StringHelper.isEmpty(_url)) HIHelper.goExternalWeb(this,_url);
    } else {
      LogHelper.error(true,this,"uiListView_onItemClick","unexpected type for _item","class=",_item.getClass());
    }
  }

  // ==========================================================================
  // internals
  // ==========================================================================

  //
  // configure the data for this activity
  // --

  protected void _configureData()
  {
    // locate the theme by its title
    this.getIntent();
    // The theme is found by this exact English title. If it is missing, that is only logged, and
    // the null theme still goes to the icon and nav-bar setup.
    this.theme = HIHelper.getThemeByTitle("Takeaway (Food and Wine)");
    if (this.theme == null) LogHelper.error(true,this,"getTheme","UNEXPECTED MISSING THEME");

    // generate our complete list of locations merging in our addons if any
    this.locations = new ArrayList<AbstractItem>();
    // this.locations starts empty and is filled only by mergeAddons from the addons for the
    // current language.
    List<AbstractItem> _locations = HIHelper.takeawayAddons(DAB.localeLanguage());
    HIHelper.mergeAddons(this.locations,_locations,null);
  }

  //
  // configure our ui components to be ready to be shown
  // --

  protected void _configureUI()
  {
    // handle our background image
    HIHelper.setupBackgroundView(this,this.uiView);

    // our root listView must be created
    if (this.uiListView == null) {
      // Returning here leaves listViewAdapter null, and the list gets no adapter.
      LogHelper.error(true,this,"_configureUI","unexpected uiListView=null");
      return;
    }

    // our items array must be valid
    if (this.locations == null) {
      LogHelper.error(true,this,"_configureUI","unexpected locations=null");
      return;
    }

    // configure our standard adapter
    this.listViewAdapter = new ITTAdapter(R.layout.hi_item,this,this.locations,null);

    // set our graphics
    StandardGraphics standardGraphics = new com.syvito.android.StandardGraphics();
    // Rows show an icon but no summary or distance, and are unstyled.
    standardGraphics.setIconHidden(false);
    standardGraphics.setSummaryHidden(true);
    standardGraphics.setDistanceHidden(true);
    standardGraphics.setStyled(false);
    this.listViewAdapter.setStandardGraphics(standardGraphics);

    // tell our holder to use the theme icon as the default icon
    HIHolder standardHolder = new HIHolder();
    standardHolder.setDefaultIcon(HIHelper.iconForItem(this.theme));
    this.listViewAdapter.setStandardHolder(standardHolder);

    // set our empty "no results message"
    this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings","lItemsNoListings"));
    this.uiListView.setAdapter(this.listViewAdapter);

    // apply our consistent themed app bar settings
    HIHelper.setNavTitle(this,this.uiNavTitle,this.theme);
    HIHelper.setNavIcon(this,this.uiNavIcon,this.theme);
  }

  // always ready
  @Override
  protected boolean isOK()
  {
    // Always reports ready, whatever the DAB state.
    return true;
  }

  // squash touches from propagating
  public boolean onTouch(View view, MotionEvent motionEvent)
  {
    // Returning true consumes every touch delivered here.
    return true;
  }
}
