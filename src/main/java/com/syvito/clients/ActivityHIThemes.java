/*
 * Shows the subthemes of one theme, chosen by a GUID that the launching intent passes under
 * IKEY_THEME_GUID. onCreate creates the shared singletons and a Session named after this screen,
 * then resolves the current tab. It returns early, without a layout, if the tab is missing or of
 * another type. Otherwise it inflates the list layout, binds the ui fields, and runs
 * _configureData before _configureUI; subclasses override _configureData to add extra rows to
 * themes between these two steps. On resume, a nonzero audio_tours value on the tab triggers a
 * check of the audio downloads, and a click on a Theme row opens that theme.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.syvito.android.Session;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIThemes extends AbstractActivityHIDrawerBasic {

  //*********************************************************************************************
  //**Instance Variables
  //*********************************************************************************************
  public String guid;
  protected ITTAdapter listViewAdapter;
  protected TabHIListings tab;
  /**
   * A key-value store for this screen, used to remember which one-time dialogs have already been
   * shown.
   */
  protected Session session;
  Theme theme;
  /**
   * Typed as AbstractItem rather than Theme, so subclasses can mix ItemJSON rows in with the
   * subthemes.
   */
  List<AbstractItem> themes;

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
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(_bundle);
    // The Session is created only once per instance, under the name of this screen.
    if (this.session == null){
      this.session = new Session(DAB.context, "ActivityHIThemes");
    }
    AbstractTab.commonActivityIntentSetup(this, this.getIntent());
    try {
      tab = (TabHIListings)AbstractTab.getCurrentTab();
      if (tab == null) {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
        return;
      }
    } catch (ClassCastException _e) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", _e);
      // A tab of the wrong type also ends onCreate here, before any layout is set.
      return;
    }
    this.setContentView(R.layout.hi_wrapper_list);
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
    // Subclasses hook in at this step: their _configureData adds rows to themes before
    // _configureUI builds the adapter from it.
    this._configureData();
    this._configureUI();
    this._configureDrawerData();
    this._configureDrawerUI();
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
    
    // Without a tab (when onCreate returned early) there is no setting to read, so resume does
    // nothing more.
    if (this.tab == null) return;
    
    // audio_tours defaults to 0 when absent, so the audio check runs only where the tab sets a
    // nonzero value.
    if (this.tab.getInt("audio_tours", 0) != 0) {
      this._do_audio_dialogs();
    }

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
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);
  }//callback

  //*********************************************************************************************
  //**Implementation of ui callbacks
  //*********************************************************************************************
  @Override
  protected boolean isOK() {
    
    // Reports readiness only when the GUID, the theme and its list are all set; each missing piece
    // is logged and yields false.
    if (this.guid == null) {
      LogHelper.error(true, this, "isOK", "guid == null");
      return false;
    }
    
    if (this.theme == null) {
      LogHelper.error(true, this, "isOK", "theme == null");
      return false;
    }
    
    if (this.themes == null) {
      LogHelper.error(true, this, "isOK", "locations == null");
      return false;
    }
  
    return true;
  }
  
  public void uiListView_onItemClick(ListView _listView, Object _item) {
    LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
    if (_item instanceof Theme) {
      Theme theme = (Theme)_item;
      HIHelper.goTheme(this, theme);
    } else {   
      LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
    }
  }//callback

  //*********************************************************************************************
  //**Instance (AKA "private") methods
  //*********************************************************************************************
  private void _do_audio_dialogs() {
    
    // Reads the counts of available and downloaded audio from the shared download provider and
    // logs them.
    HIDownloadProvider p = HIDownloadProvider.instance();
    
    int availableNumber = p.available();
    int downloadedNumber = p.downloaded();
    
    LogHelper.debug(true, this, "_do_audio_dialogs", "available=", availableNumber, "downloaded=", downloadedNumber);
    
  }
  
  
  void _do_dialog_downloaded() {
    
    // A session flag makes this dialog appear at most once for this session store; the flag is set
    // before show, so a second call while the dialog is still open also returns early.
    Boolean already = this.session.getBoolean("audio_downloaded_message", false);
    if (already) return;
    
    
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle("Self Guided Tours Downloaded");
    alertDialog.setMessage("All the Self Guided Tours have been downloaded and are available even when you do not have a network connection.");
    // The OK button only dismisses the dialog.
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        return;
      }
    });
    
    this.session.set("audio_downloaded_message", true);
    alertDialog.show();
    
  }
  
  void _do_dialog_downloading() {
    
    // Follows the same one-time rule as the downloaded dialog, but with its own session key, so
    // each message is shown on its own schedule.
    Boolean already = this.session.getBoolean("audio_downloading_message", false);
    if (already) return;
    
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle("Downloading Self Guided Tours");
    alertDialog.setMessage("We are downloading Self Guided Tours so they can be played without a network connection. We only download while connected via WiFi.");
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        return;
      }
    });
    this.session.set("audio_downloading_message", true);
    alertDialog.show();
     
    
  }
  
  protected void _configureData() {
    this.guid = this.getIntent().getStringExtra("IKEY_THEME_GUID");
    // A missing GUID is logged but still passed to getThemeByGUID, so the theme lookup decides
    // whether data setup goes on.
    if (this.guid == null) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "IKEY_THEME_GUID=", guid);
    }
    this.theme = HIHelper.getThemeByGUID(this.guid);
    if (this.theme == null) {
      LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME");
      return;
    }
    
    // Analytics are recorded only once the theme has resolved.
    DAB.analyticsTrackTheme(this.theme);

    this.themes = new ArrayList<AbstractItem>();
    // The subthemes are copied into a fresh list, so subclasses can add their own rows without
    // changing the collection HIHelper returned.
    for (Theme theme : HIHelper.getSubthemesOfTheme(this.theme)) {
      this.themes.add(theme);
    }
  }  

  protected void _configureUI() {
    HIHelper.setupBackgroundView(this, this.uiView);
    // Each missing piece stops setup before the adapter is made, which leaves the list empty.
    if (this.uiListView == null) {
      LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
      return;
    }
    if (this.themes == null) {
      LogHelper.error(true, this, "_configureUI", "unexpected themes=null");
      return;
    }
    if (this.theme == null) {
      LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
      return;
    }
    // The adapter reads the themes list, including any rows that subclasses appended.
    this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, this.themes, null);
    StandardGraphics g = new StandardGraphics();
    g.setIconHidden(false);
    g.setSummaryHidden(true);
    g.setDistanceHidden(true);
    g.setStyled(false);
    this.listViewAdapter.setStandardGraphics(g);
    this.listViewAdapter.setStandardHolder(new HIHolder());
    this.listViewAdapter.setNoResultsMessage("No themes");
    this.uiListView.setAdapter(this.listViewAdapter);
    
    if (this.uiNavTitle != null) {
      // The title is first taken from the theme itself; HIHelper.setNavTitle and setNavIcon are
      // then given the same theme.
      this.uiNavTitle.setText(this.theme.getTitle());
    }
    HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
    HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);
    
  }
}
