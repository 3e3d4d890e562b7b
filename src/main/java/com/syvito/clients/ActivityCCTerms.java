/*
 * Shows the terms and conditions as an HTML page in a web view, loaded from a local file. DAB
 * resolves that file from a path relative to its store. The screen is reached from the "Review"
 * button on the news-tip form. It uses the same startup order as that form: the stores first, then
 * the current tab, the layout and the view binding, and finally the saved state and PostHelper
 * registration.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.io.File;

public class ActivityCCTerms extends AbstractProviderActivity {
  AbstractTab tab;

  // life cycle

  public void onCreate(Bundle _bundle) {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(_bundle);
    AbstractTab.commonActivityIntentSetup(this, getIntent());

    try { // :TODO:  this should be in its own method in  AbstractTab
      tab = AbstractTab.getCurrentTab();
      // A null tab returns before the layout is set, leaving the screen empty.
      if (tab == null) {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
        return;
      }
    } catch (ClassCastException e) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e); }

    // Sets the layout before bindViews, so uiWebView and uiNavTitle can be bound.
    setContentView(R.layout.cc_activity_web);

    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    this._configureData();

    this._configureUI();

    UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

    PostHelper.onCreate(this);
  }

  protected void onPause() {
    LogHelper.debug(true, this, "onPause", "called");
    super.onPause();
  }

  protected void onResume() {
    LogHelper.debug(true, this, "onResume", "called");
    super.onResume();
  }

  protected void onDestroy() {
    LogHelper.debug(true, this, "onDestroy", "called");
    System.gc();
    super.onDestroy();
    PostHelper.onDestroy(this);
  }

  protected void onSaveInstanceState(Bundle _bundle) {
    super.onSaveInstanceState(_bundle);
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);
  }

  // ui

  public View uiView;
  public View uiNavView;
  public TextView uiNavTitle;
  public WebView uiWebView;

  /**
   * Without a bound web view only an error is logged. If getCurrentFile gives no file for the
   * agreement path, the page stays blank. Otherwise the file is loaded through its file: URI.
   */
  protected void _configureUI() {
    if (this.uiNavTitle != null) {
      this.uiNavTitle.setText("Terms & Conditions");
    }
    if (this.uiWebView == null) {
      LogHelper.error(true, this, "no uiWebView?");
    } else {
      AbstractDAB dab = DAB.instance;
      File file = dab.getCurrentFile("l/welcome/agreement.html");
      if (file != null) {
        this.uiWebView.loadUrl(file.toURI().toString());
      }
    }
  }

  protected void _configureData() {
  }

  public void onPostCCBreakingUpdated(Intent _intent) {
    // Shows breaking news over this screen when the provider reports an update.
    CCBreakingProvider.instance().showBreakingNews(this);
  }
}
