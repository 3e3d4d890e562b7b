/*
 * Shows a form that sends a news tip, with the sender's name, e-mail and tip text, through
 * CCSubmitProvider. onCreate sets up the DAB stores and the current tab, sets the layout, and
 * fills the public ui* fields through UIHelper. It then pre-fills name and e-mail from the
 * provider. The submit button checks the fields and asks for agreement to the terms; only "I
 * Agree" starts the request, behind a modal progress dialog. The result comes back in
 * onPostCCSubmitNotification, which closes that dialog and shows either the provider's error text
 * or a thank-you dialog.
 */
package com.syvito.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityCCSubmit extends Activity {
  AbstractTab tab;
  /**
   * Non-null only while a submit waits for its result; _submit sets it, and
   * onPostCCSubmitNotification or onDestroy dismisses and clears it.
   */
  private ProgressDialog submitProgressDialog;

  // life cycle

  public void onCreate(Bundle _bundle) {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(_bundle);
    AbstractTab.commonActivityIntentSetup(this, getIntent());

    try { // :TODO:  this should be in its own method in  AbstractTab
      tab = AbstractTab.getCurrentTab();
      // A null tab stops onCreate before any layout is set. A ClassCastException is only logged,
      // and setup goes on.
      if (tab == null) {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
        return;
      }
    } catch (ClassCastException e) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e); }

    // The layout has to be in place before bindViews, or there are no views to bind to the ui*
    // fields.
    setContentView(R.layout.cc_activity_submit);

    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    this._configureData();

    this._configureUI();
    this._updateUI();

    // This runs after _updateUI, so whatever it restores is applied over the pre-filled name and
    // e-mail.
    UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

    // Paired with PostHelper.onDestroy at the end of onDestroy.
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
    // A submit still pending when the activity goes away would otherwise leave its progress dialog
    // showing.
    if (this.submitProgressDialog != null) {
      this.submitProgressDialog.dismiss();
      this.submitProgressDialog = null;
    }
    // Only asks the VM for a collection; the VM may ignore it.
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

  protected void _configureUI() {
    App.instanceApp.setupBackgroundView(this.uiView);
    if (this.uiNavTitle != null) {
      this.uiNavTitle.setText("Submit News Tip");
    }
  }

  protected void _configureData() {
  }

  /**
   * Does nothing unless all three fields are bound. Only name and e-mail are refilled; the tip
   * text is left as typed. It runs in onCreate and again after each submit result.
   */
  protected void _updateUI() {
    CCSubmitProvider provider = CCSubmitProvider.instance();
    if (this.uiNameEditText == null) {
      LogHelper.error(true, this, "this.uiNameEditText == null");
    } else if (this.uiEmailEditText == null) {
      LogHelper.error(true, this, "this.uiEmailEditText == null");
    } else if (this.uiNewsEditText == null) {
      LogHelper.error(true, this, "this.uiNewsEditText == null");
    } else {
      this.uiNameEditText.setText(provider.getName());
      this.uiEmailEditText.setText(provider.getEmail());
    }
  }

  public EditText uiNameEditText;
  public EditText uiEmailEditText;
  public EditText uiNewsEditText;
  public Button uiSubmitButton;

  /**
   * Checks stop at the first failure, in this order: empty name, empty e-mail, empty tip, bad
   * e-mail format. An empty name with a bad e-mail shows only "Your Name required". length()
   * counts spaces, so a single " " passes the empty checks.
   */
  public void uiSubmitButton_onClick(Button _button) {
    LogHelper.debug(true, this, "uiSubmitButton_onClick");
    if (this.uiNameEditText == null) {
      LogHelper.error(true, this, "this.uiNameEditText == null");
      return;
    }
    if (this.uiEmailEditText == null) {
      LogHelper.error(true, this, "this.uiEmailEditText == null");
      return;
    }
    if (this.uiNewsEditText == null) {
      LogHelper.error(true, this, "this.uiNewsEditText == null");
      return;
    }

    if (this.uiNameEditText.length() == 0) {
      this._showMessage("Error", "Your Name required");
    } else if (this.uiEmailEditText.length() == 0) {
      this._showMessage("Error", "Your E-Mail required");
    } else if (this.uiNewsEditText.length() == 0) {
      this._showMessage("Error", "News Tip required");
    } else if (!StringHelper.isValidEmail(this.uiEmailEditText.getText().toString())) {
      this._showMessage("Error", "Invalid e-mail");
    } else {

      // Each dialog button closes the dialog. "Review" opens the terms screen without submitting,
      // so the user must tap submit again.
      AlertDialog dialog = new AlertDialog.Builder(this).create();
      dialog.setTitle("Terms & Conditions");
      dialog.setMessage("I agree to the terms & conditions");
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, "I Agree",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface _dialog, int _e) {
            ActivityCCSubmit.this._submit();
          }
        }
      );
      dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Review",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface _dialog, int _e) {
            ActivityCCSubmit.this._terms();
          }
        }
      );
      dialog.show();
    }
  }

  private void _submit() {
    // Indeterminate and not cancelable, so the user cannot dismiss it; it stays up until the
    // result arrives or the activity is destroyed.
    this.submitProgressDialog = ProgressDialog.show(this,
      "Submitting News Tip...",
      "Please wait a few seconds",
      true, false//:2do: cancelable
    );
    // Concatenating with "" turns each Editable into a plain String before it goes to the
    // provider.
    CCSubmitProvider.instance().requestSubmit("" + this.uiNameEditText.getText(), "" + this.uiEmailEditText.getText(),"" + this.uiNewsEditText.getText());
  }

  private void _terms() {
    Intent intent = new Intent();
    intent.setClass(this, ActivityCCTerms.class);
    this.startActivity(intent);
  }

  private void _showMessage(String _title, String _message) {
    AlertDialog dialog = new AlertDialog.Builder(this).create();
    dialog.setTitle(_title);
    dialog.setMessage(_message);
    dialog.setButton(
      DialogInterface.BUTTON_POSITIVE,
      "OK",
      new DialogInterface.OnClickListener() {
        // OK only closes the dialog.
        public void onClick(DialogInterface _dialog, int _e) {;}
      }
    );
    dialog.show();
  }

  /**
   * Called when a submit finishes. A non-empty provider result means failure, and the form stays
   * open. Otherwise OK on the thank-you dialog finishes the activity. Name and e-mail are refilled
   * from the provider either way.
   */
  public void onPostCCSubmitNotification(Intent _intent) {
    if (this.submitProgressDialog != null) {
      this.submitProgressDialog.dismiss();
      this.submitProgressDialog = null;
    }

    CCSubmitProvider provider = CCSubmitProvider.instance();
    // A non-empty result means failure; the form stays open with its text so the user can retry.
    if (StringHelper.isNotEmpty(provider.getResult())) {
      this._showMessage("Error", provider.getResult());
    } else {
      AlertDialog dialog = new AlertDialog.Builder(this).create();
      dialog.setTitle("Thank You");
      dialog.setMessage("News tip submitted. Thank you.");
      dialog.setButton(
        DialogInterface.BUTTON_POSITIVE,
        "OK",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface _dialog, int _e) {
            ActivityCCSubmit.this.finish();
          }
        }
      );
      dialog.show();
    }

    this._updateUI();
  }

  public void onPostCCBreakingUpdated(Intent _intent) {
    CCBreakingProvider.instance().showBreakingNews(this);
  }
}
