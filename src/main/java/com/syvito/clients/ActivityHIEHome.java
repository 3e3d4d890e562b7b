/*
 * Shows the home screen: a fixed list of ten menu entries, each an ItemJSON holding a tab id, a
 * title and sometimes a url, drawn through an ITTAdapter and opened as a tab when tapped. onCreate
 * binds the views before _configureData and _configureUI fill the list, then sets up the drawer
 * and restores saved state. A banner image is loaded from DAB.instance at creation and again when
 * the database reports ready. A new-version notice is split across two static flags:
 * onPostVersionAvailable compares version codes and sets show_new_version, and the next onResume
 * turns that into a dialog shown once.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIEHome extends AbstractActivityHIDrawerBasic
{
  public static String TAB_ID = "HIEMainTab";
  public ListView uiListView;
  public View uiView;
  public TextView uiNavTitle;
  public ImageView uiNavIcon;
  public View uiNavView;
  public ImageView uiBannerImageView;
  /**
   * Built once by _configureData, and the adapter is handed this same list.
   */
  protected List<AbstractItem> items;
  private ITTAdapter listViewAdapter;
  private TabHIMain tab;
  
  @Override
  public void onCreate(Bundle bundle)
  {
    // Created first, since later steps such as _configureBannerImageView read DAB.instance and
    // DAB.context.
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    
    super.onCreate(bundle);

    setContentView(R.layout.hie_wrapper_home);
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
    
    // _configureData must run before _configureUI, which logs an error and stops if items is still
    // null.
    _configureData();
    _configureUI();
    
    _configureDrawerData();
    _configureDrawerUI();
    
    // Restored only after the views, adapter and drawer exist, so the saved state has something to
    // apply to.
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

    // Runs on every resume, so a version flagged by onPostVersionAvailable is shown the next time
    // this screen comes to the front.
    AbstractDAB.recheckForUpdates();
    checkShowNewVersion();
    
    MyFirebaseMessagingService.displayPushMessage(this);
  }

  @Override
  protected void onDestroy()
  {
    LogHelper.debug(true, this, "onDestroy", "called");
    
    System.gc();
    super.onDestroy();

    // Pairs with the PostHelper.onCreate call at the end of onCreate.
    PostHelper.onDestroy(this);
  }

  /**
   * Hands the intent to MyFirebaseMessagingService.displayPushMessage, the same display path
   * onResume uses without an intent.
   */
  public void onPostPushMessage(Intent intent)
  {
    MyFirebaseMessagingService.displayPushMessage(this, intent);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    UIBundleHelper.saveActivityStateToBundle(this, bundle);
  }

  /**
   * Static, so it lasts for the process: once set, later onPostVersionAvailable calls return
   * before comparing, even if the first comparison found nothing newer.
   */
  static boolean version_once;
  
  /**
   * Set by onPostVersionAvailable and consumed by checkShowNewVersion; being static it survives
   * this activity being recreated.
   */
  static boolean show_new_version;
  
  private void checkShowNewVersion()
  {
    if (!show_new_version)
      return;
    
    LogHelper.marker(true);
    LogHelper.debug(true, this, "checkShowNewVersion");
    LogHelper.marker(true);
    
    // Cleared before the dialog is built, so it appears once per flagged version rather than on
    // every resume.
    show_new_version = false;
    
    final AlertDialog alert = new AlertDialog.Builder(this).create();
    
    alert.setTitle("New Version");
    alert.setMessage("A new version of the Staff App is available");
    // OK only dismisses the dialog; Download opens an external web page through
    // HIHelper.goExternalWeb.
    alert.setButton("OK", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // noop
      }
    });

    alert.setButton2("Download", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        HIHelper.goExternalWeb(ActivityHIEHome.this, "http://www.island-resort.example/staff-app");
      }
    });

    alert.show();
  }
  
  @SuppressWarnings("unused")
  public void uiListView_onItemClick(ListView listView, Object item)
  {
    // _configureData puts only ItemJSON rows in the list, so any other type is logged and ignored.
    if (!(item instanceof ItemJSON))
    {
      LogHelper.error(true, this, "unexpected item type", "_item=", item);
      return;
    }

    ItemJSON local_item = (ItemJSON)item;
    // createTab builds a tab from the item's getD() value; a null result means no tab could be
    // made, so a toast is shown instead of starting an activity.
    AbstractTab local_tab = AbstractTab.createTab(local_item.getD());

    if (local_tab == null)
    {
      UIHelper.showMinorIssueToast(this, "sorry - could not show this");
      return;
    }

    local_tab.startActivity(this);
  }

  protected void _configureData()
  {
    // A second call keeps the existing list, which the adapter may already hold.
    if (this.items != null)
      return;

    this.items = new ArrayList<AbstractItem>();

    if (true)
    {
      ItemJSON item = new ItemJSON();
      this.items.add(item);
      item.setString("id", "HIEWhatsOnTab");
      item.setString("title", Translations.translate("What's On", "lHIEWhatsOn"));
    }

    if (true)
    {
      ItemJSON item = new ItemJSON();
      this.items.add(item);
      item.setString("id", "HIBusTab");
      item.setString("title", Translations.translate("Today’s Island Shuttle Timetable", "lHIFreeIslandShuttleInfo"));
    }
    
    if (true)
    {
      ItemJSON item = new ItemJSON();
      this.items.add(item);
      item.setString("id", "HIFerryTab");
      item.setString("title", Translations.translate("Today’s Ferry Timetable", "lHIFerrySchedule"));
    }

    // Several entries share the id HIWebTab and differ only by title and url, so the url is what
    // sets them apart.
    if (true)
    {
      ItemJSON item = new ItemJSON();
      this.items.add(item);
      item.setString("id", "HIWebTab");
      item.setString("title", Translations.translate("Airport Arrival and Departures", "lHIAirportArrivalsAndDepartures"));
      item.setString("url", "http://www.island-resort-airport.example/");
    }

    if (true)
    {
      ItemJSON item = new ItemJSON();
      this.items.add(item);
      item.setString("id", "HIEAnnouncementsTab");
      // Fixed English title, not passed through Translations.translate like most entries.
      item.setString("title", "Announcements");
    }
    
    if (true)
    {
      ItemJSON item = new ItemJSON();
      this.items.add(item);
      item.setString("id", "HIWebTab");
      item.setString("title", Translations.translate("Weather", "lHIWeather"));
      item.setString("url", "http://resort2015.app-platform.example/en/weather/");
    }
    
    if (true)
    {
      ItemJSON item = new ItemJSON();
      this.items.add(item);
      item.setString("id", "HIWebTab");
      item.setString("title", "Live Music");
      item.setString("url", "http://staff.app-platform.example/images/c/hie/pdfs/Entertainment-Guide.en.html");
    }

    if (true)
    {
      ItemJSON item = new ItemJSON();
      this.items.add(item);
      item.setString("id", "HIWebTab");
      item.setString("title", "Positions Vacant");
      item.setString("url", "https://phh.tbe.taleo.net/phh04/ats/careers/v2/jobSearch?act=redirectCwsV2&cws=42&org=ISLANDRESORT");
      // The only entry that sets openLinksInBrowser, here to 1.
      item.setInt("openLinksInBrowser", 1);
    }
    
    if (true)
    {
      ItemJSON item = new ItemJSON();
      this.items.add(item);
      item.setString("id", "HIWebTab");
      item.setString("title", Translations.translate("Social Media", "lHISocialMedia"));
      item.setString("url", "http://resort2015.app-platform.example/social_media");
    }
    
    if (true)
    {
      ItemJSON item = new ItemJSON();
      this.items.add(item);
      item.setString("id", "HIMapTab");
      item.setString("title", "Map");
    }
  }
  
  protected void _configureUI()
  {
    // The background is set before the null checks, so it is applied even when the list cannot be
    // configured.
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
    
    // Rows use hi_item with the icon shown, summary and distance hidden, and no styling.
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
    // The title comes from the launching intent's IKEY_TITLE extra; the nav icon is given an empty
    // name.
    HIHelper.setNavTitle(this, this.uiNavTitle, this.getIntent().getStringExtra("IKEY_TITLE"));
    HIHelper.setNavIcon(this, this.uiNavIcon, "");

    _configureBannerImageView();
  }
  
  protected void _configureBannerImageView()
  {
    // Keeps the current image when the view is missing or loadImage returns null;
    // onPostDatabaseReady calls this again later.
    if (this.uiBannerImageView != null)
    {
      Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media", "front-page-logo@2x.jpg");
      if (bitmap != null)
        this.uiBannerImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
    }
  }
  
  @Override
  public void onPostDatabaseReady(Intent intent)
  {
    super.onPostDatabaseReady(intent);
    LogHelper.debug(true, this, "onPostDatabaseReady", "called");
    _configureBannerImageView();
  }
  
  public void onPostVersionAvailable(Intent intent)
  {
    // A missing extra reads as 0 and is only logged; the comparison below decides. Example: new 12
    // against old 10 sets show_new_version, while new 10 against old 10 returns.
    int new_version = intent.getIntExtra("IKEY_VALUE_INTEGER", 0);
    if (new_version <= 0)
      LogHelper.debug(true, this, "onPostVersionAvailable", "new_version INVALID");
    
    if (DAB.instance == null)
    {
      LogHelper.debug(true, this, "onPostVersionAvailable", "no DAB.instance?");
      return;
    }

    if (version_once)
      return;
    version_once = true;
    
    int old_version = DAB.instance.getPackageVersionCode();
    if (old_version <= 0)
      LogHelper.debug(true, this, "onPostVersionAvailable", "old_version INVALID");
    
    LogHelper.debug(true, this, "onPostVersionAvailable", "called", "new_version=", new_version, "old_version=", old_version);

    if (new_version <= old_version)
      return;

    LogHelper.marker(true);
    LogHelper.debug(true, this, "onPostVersionAvailable", "NEW VERSION AVAILABLE");
    LogHelper.marker(true);
    
    show_new_version = true;
  }
}
