/*
 * Shows a web page in an embedded WebView, using the url and title passed as intent extras, and
 * can hand the current page to an external browser. onCreate reads the extras before binding
 * views. It then runs _configureData, which is empty here and left for subclasses, and
 * _configureUI, and restores saved UI state last. JavaScript is enabled, and a plain WebViewClient
 * keeps link navigation inside the view.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityCCHTML
	extends AbstractProviderActivity
{

	@Override
	public void onCreate (Bundle _bundle)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(_bundle);

		final Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		// Both extras are read before _configureUI, which uses them; a missing extra leaves its
		// field null.
		url = intent.getStringExtra("AbstractTab.url");
		title = intent.getStringExtra("AbstractTab.title");		

		setContentView(R.layout.cc_activity_web);
		UIHelper.bindViews(this);
		LogHelper.marker(true);

		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		_configureData();
		_configureUI();

		// Saved state is restored only after _configureUI has set up the views.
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
		if (null != uiNavTitle) uiNavTitle.setText(title);

		// Without a bound web view, nothing is loaded and the method stops.
		if (null == uiWebView)
		{
			LogHelper.error(true, this, "no uiWebView?");
			return;
		}

		/*
		 * WEB VIEW
		 */
		uiWebView.setWebViewClient(new DetailWebViewClient());
		uiWebView.getSettings().setJavaScriptEnabled(true);
		uiWebView.setBackgroundColor(Color.WHITE);
		uiWebView.loadUrl(url);

	}

	/**
	 * Installing any WebViewClient makes the WebView follow link clicks itself instead of passing
	 * them to another app.
	 */
	private class DetailWebViewClient
		extends WebViewClient
	{
	}

	public void onPostCCBreakingUpdated (final Intent _intent)
	{
		CCBreakingProvider.instance().showBreakingNews(this);
	}

	public void uiActionBrowserButton_onClick (Button _button)
	{
		/*
		 * CONTINUE TO BROWSER
		 */
		if (null == uiWebView)
		{
			LogHelper.error(true, this, "uiActionBrowserButton_onClick", "this.uiWebView=null");
			return;
		}

		// Prefers the page now shown, which can differ from the start url after navigation, and
		// falls back to the url extra. With neither, it logs and returns.
		String currentURL = uiWebView.getUrl();
		if (StringHelper.isEmpty(currentURL)) currentURL = this.url;
		if (StringHelper.isEmpty(currentURL))
		{
			LogHelper.error(true, this, "uiActionBrowserButton_onClick", "currentURL=null");
			return;
		}

		LogHelper.debug(true, this, "uiActionBrowserButton_onClick", "opening url=", currentURL);

		/*
		 * OPEN EXTERNAL
		 */
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentURL));
		// ACTION_VIEW lets the system choose an app to open the address.
		startActivity(intent);

	}

	/**
	 * Used to load in the *displayed* web view, and as the fallback url when opening in the browser.
	 */
	private String url;
	private String title;

	/*
	 * UI
	 */
	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public WebView uiWebView;
	public Button uiActionBrowserButton;
	public ImageButton uiOpenCloseButton;

	/**
	 * Used by subclasses to customize data for this particular client
	 */
	protected void _configureData ()
	{
	}

	AbstractTab tab;

}
