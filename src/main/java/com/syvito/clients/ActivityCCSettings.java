/*
 * Shows two toggles, notifications and alerts, backed by the shared CCBreakingProvider.
 * _configureUI sets each toggle from the provider, and each toggle's change handler writes the new
 * value straight back to the provider. onCreate follows the same order as the other screens: bind
 * views, hook up controls, run _configureData and _configureUI, then restore saved state and
 * register with PostHelper.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityCCSettings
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


		setContentView(R.layout.cc_activity_settings);
		UIHelper.bindViews(this);

		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		_configureData();
		_configureUI();
		// Toggles are hooked up after _configureUI, so the initial setChecked calls happen before
		// the change handlers are attached.
		UIHelper.hookupToggleButtons(this);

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
		final CCBreakingProvider provider = CCBreakingProvider.instance();

		App.instanceApp.setupBackgroundView(uiView);

		if (null != uiNavTitle) uiNavTitle.setText("Settings");

		// Toggles that were not bound are skipped.
		if(null != uiNotificationsToggleButton)
			uiNotificationsToggleButton.setChecked(provider.getNotifications());

		if(null != uiAlertsToggleButton)
			uiAlertsToggleButton.setChecked(provider.getAlerts());
	}

	public void uiNotificationsToggleButton_onCheckedChanged(ToggleButton _button)
	{
		LogHelper.debug(true, this, "uiNotificationsToggleButton_onClick");

		final CCBreakingProvider provider = CCBreakingProvider.instance();
		// The new state goes straight to the provider; nothing here confirms or reverts it.
		provider.setNotifications(_button.isChecked());
	}

	public void uiAlertsToggleButton_onCheckedChanged(ToggleButton _button)
	{
		LogHelper.debug(true, this, "uiAlertsToggleButton_onClick");

		final CCBreakingProvider provider = CCBreakingProvider.instance();
		// Same as the notifications handler, but for the alerts setting.
		provider.setAlerts(_button.isChecked());
	}

	public void onPostCCBreakingUpdated (final Intent _intent)
	{
		// Breaking news is shown on this screen whenever the provider posts an update.
		CCBreakingProvider.instance().showBreakingNews(this);
	}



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
	public ToggleButton uiNotificationsToggleButton;
	public ToggleButton uiAlertsToggleButton;

}
