/*
 * Lets the user log in or out through the shared CCLoginProvider. The login button checks that
 * both fields are non-empty, shows a progress dialog that cannot be cancelled, copies the fields
 * into the provider and calls requestLogin. The reply arrives later through onPostCCLoginChanged,
 * which dismisses the dialog and shows either success or the provider's error; on success,
 * pressing OK closes the screen. _updateUI shows only the button that fits the login state and
 * refills both fields from the provider.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityCCLogin
extends AbstractProviderActivity
{

	@Override
	public void onCreate (Bundle _bundle)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(_bundle);
		AbstractTab.commonActivityIntentSetup(this, getIntent());
		
		
		/*
		 * GET CURRENT TAB
		 */
		try
		{
			// A null tab makes onCreate return before setContentView, so no views are bound. The
			// catch only logs, and setup carries on.
			tab = AbstractTab.getCurrentTab();
			if(null == tab)
			{
				LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",tab);
				return;
			}
		}
		catch (ClassCastException e)
		{
			LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",e);
		}		


		setContentView(R.layout.cc_activity_login);
		UIHelper.bindViews(this);

		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		_configureData();
		_configureUI();
		// _updateUI runs once here to show the right button and prefill the stored credentials.
		_updateUI();

		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		PostHelper.onCreate(this);
	}

	@Override
	protected void onPause ()
	{
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	@Override
	protected void onResume ()
	{
		LogHelper.debug(true, this, "onResume", "called");
		super.onResume();
	}

	@Override
	protected void onDestroy ()
	{
		LogHelper.debug(true, this, "onDestroy", "called");

		// A progress dialog still open, e.g. while a login reply is pending, is dismissed so it
		// does not outlive the activity.
		if (null != loginProgressDialog)
		{
			loginProgressDialog.dismiss();
			loginProgressDialog = null;
		}

		System.gc();

		
		super.onDestroy();
		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState (final Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		// we can save custom PARENT activity state here...
		UIBundleHelper.saveActivityStateToBundle(this, bundle);

	}

	protected void _configureUI ()
	{
		App.instanceApp.setupBackgroundView(uiView);

		if (null != uiNavTitle) uiNavTitle.setText("Login");
	}

	protected void _updateUI()
	{
		final CCLoginProvider provider = CCLoginProvider.instance();


		// Missing fields stop the method before any button is toggled.
		if(null == uiUserIDEditText)
		{
			LogHelper.error(true,this,"this.uiUserIDEditText == null");
			return;
		}

		if(null == uiPasswordEditText)
		{
			LogHelper.error(true,this,"this.uiPasswordEditText == null");
			return;
		}

		// NOTE: display version of login button when NOT logged in
		if(provider.isLoggedIn())
		{
			UIHelper.makeVisible(uiLoginButton,false);
			UIHelper.makeVisible(uiLogoutButton,true);
		}
		else
		{
			UIHelper.makeVisible(uiLoginButton,true);
			UIHelper.makeVisible(uiLogoutButton,false);
		}

		// The fields are refilled from the provider on every call, so after a reply they show what
		// the provider holds.
		uiUserIDEditText.setText(provider.getUserID());
		uiPasswordEditText.setText(provider.getPassword());

	}

	/**
	 * Validates the form and starts a login; the outcome is handled in onPostCCLoginChanged.
	 */
	public void uiLoginButton_onClick(Button _button)
	{
		LogHelper.debug(true, this, "uiLoginButton_onClick");

		// CHECK SOFTWARE WIRING
		if(null == uiUserIDEditText)
		{
			LogHelper.error(true,this,"this.uiUserIDEditText == null");
			return;
		}

		if(null == uiPasswordEditText)
		{
			LogHelper.error(true,this,"this.uiPasswordEditText == null");
			return;
		}


		// CHECK FORM VALIDITY
		if(0 ==  uiUserIDEditText.length())
		{
			// An empty field stops the login before any dialog opens or the provider is called.
			_showMessage("Error", "User ID required" );
			return;
		}

		if(0 ==  uiPasswordEditText.length())
		{
			_showMessage("Error", "Password required" );
			return;
		}

		// WAIT
		loginProgressDialog = ProgressDialog.show(this, "Logging In...", "Please wait a few seconds",  true, false);

		// PERFORM LOGIN
		final CCLoginProvider provider = CCLoginProvider.instance();
		// Prefixing with "" turns the Editable text into a String.
		provider.setUserID("" + uiUserIDEditText.getText());
		provider.setPassword("" + uiPasswordEditText.getText());
		// The progress dialog stays up until onPostCCLoginChanged or onDestroy dismisses it.
		provider.requestLogin();
	}

	public void uiLogoutButton_onClick(Button _button)
	{
		LogHelper.debug(true, this, "uiLogoutButton_onClick");

		final CCLoginProvider provider = CCLoginProvider.instance();
		// No dialog is shown, and this method does not refresh the buttons itself.
		provider.logout();
	}

	private void _showMessage(String pTitle, String pMessage)
	{

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(pTitle);
		alertDialog.setMessage(pMessage);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// OK only closes the dialog.
				return;
			}
		});
		alertDialog.show();
	}

	public void onPostCCLoginChanged (final Intent _intent)
	{
		// The dialog is null when no login request is waiting, hence the check.
		if (null != loginProgressDialog)
		{
			loginProgressDialog.dismiss();
			loginProgressDialog = null;
		}

		final CCLoginProvider provider = CCLoginProvider.instance();

		// LOGIN RESPONSE HANDLING
		if(provider.isLoggedIn())
		{
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Success");
			alertDialog.setMessage("Logged In");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Pressing OK ends this screen only after a successful login.
					finish();
				}
			});
			alertDialog.show();
		}
		else
		{
			final String error = provider.getError();
			// With no error text, no message is shown.
			if (StringHelper.isNotEmpty(error))
				_showMessage("Error", error);
		}

		// _updateUI runs on both branches so the buttons and fields match the provider's new
		// state.
		_updateUI();

	}

	public void onPostCCBreakingUpdated (final Intent _intent)
	{
		CCBreakingProvider.instance().showBreakingNews(this);
	}

	/**
	 * Set while a login request is waiting for its reply; cleared when it is dismissed.
	 */
	private ProgressDialog loginProgressDialog;

	/**
	 * Used by subclasses to customize data for this particular client
	 */
	protected void _configureData ()
	{
	}

	AbstractTab tab;

	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public EditText uiUserIDEditText;
	public EditText uiPasswordEditText;
	public Button uiLoginButton;
	public Button uiLogoutButton;
	public ImageButton uiOpenCloseButton;
}
