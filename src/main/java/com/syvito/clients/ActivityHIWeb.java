/*
 * Shows one web page in a WebView inside the drawer layout, using the IKEY_URL and IKEY_TITLE
 * intent extras, such as those the What's On list sets for special events. onCreate first requires
 * a current tab from AbstractTab, then reads the extras, sets the layout, binds views and runs
 * _configureUI. _configureUI sets the page client, JavaScript and a white background before
 * loading the URL. A missing title falls back to "Web", and a missing URL is logged and leaves the
 * page unloaded.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public
class ActivityHIWeb
extends AbstractActivityHIDrawerBasic
{
	                                          AbstractTab tab;
												 public WebView uiWebView;
                                                  public View uiView;
	                                              public String url;
	                                              public String title;
	                                         public ImageButton uiOpenCloseButton;
	                                         public TextView uiNavTitle;
	                                         public View uiNavView;
	                                         public ImageView uiNavIcon;
	
	@Override
	@SuppressWarnings("deprecation")
	public
	void onCreate(Bundle _bundle)
	{
		DAB.createIfNeeded(this);		// just in case
		DABLL.createIfNeeded(this);		// just in case
		
		super.onCreate(_bundle);
		
		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);

		try
		{
			// A null tab or a failed cast ends onCreate before the layout is set, so no views are
			// bound or configured.
			tab = AbstractTab.getCurrentTab();
			if (tab == null)
				{ LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); return; }
		}
		catch (ClassCastException e_)
			{ LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e_); return; }
		// A missing URL is only logged here; _configureUI later stops before loading anything.
		url = intent.getStringExtra("IKEY_URL");
		if (url == null)
			{ LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "url=", url); }

		title = intent.getStringExtra("IKEY_TITLE");
		if (title == null)
			{ title = "Web"; }
		
		setContentView(R.layout.hi_wrapper_detail);      // takes over for tab
		
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
		// _configureData does nothing here; _configureUI needs the extras read above and the views
		// bound just before.
		_configureData();
		_configureUI();
		_configureDrawerData();
		_configureDrawerUI();
		
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		PostHelper.onCreate(this);
	}
	
	@Override
	protected
	void onPause()
	{
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}
	
	@Override
	protected
	void onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");
		super.onResume();
	}
	
	@Override
	protected
	void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		System.gc();
		super.onDestroy();
		PostHelper.onDestroy(this);
	}
	
	@Override
	protected
	void onSaveInstanceState(Bundle _bundle)
	{
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	// =======================================================
	// SUPPORTING UTILITY METHODS
	//
	// --------------
	// DATA METHODS
	//
	protected
	void
	_configureData()
	{
	}
	
	// --------------
	// UI METHODS
	//
	protected
	void
	_configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);

		// ----------------------
		// ------ Errors --------
		// ----------------------
		if (uiView == null)
			{ LogHelper.error(true, this, "_configureUI", "unexpected uiHomeView=null"); return; }
		if (uiWebView == null)
			{ LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null"); return; }
		if (url == null)
			{ LogHelper.error(true, this, "_configureUI", "unexpected url=null"); return; }
		
		// ----------------------
		// ----- Web View -------
		// ----------------------
		uiWebView.setWebViewClient(new HIWebViewClient(this, title));
		// JavaScript is enabled for every page loaded here; the client set just above is given the
		// title.
		uiWebView.getSettings().setJavaScriptEnabled(true);	

		// The web view and its wrapper view get the same opaque white.
		String hexColor = "#FFFFFF";
		int color=Color.parseColor(hexColor);
		uiWebView.setBackgroundColor(color);
		uiView.setBackgroundColor(color);

		uiWebView.loadUrl(url);

		// The nav title uses the extra or its "Web" fallback rather than a theme.
		HIHelper.setNavTitle(this, uiNavTitle, title);
		HIHelper.setNavIcon(this, uiNavIcon, "");
	}
}
