/*
 * Shows a web page named by the launching intent's AbstractTab.* extras in a JavaScript-enabled
 * WebView, along with a nav title and the app drawer. The layout is picked from the app's isFK and
 * isPS modes. The page background is white or the app's background colour, depending on the
 * is_white extra. Link clicks go through WelcomeWebViewClient: in PS mode the app starts an
 * activity for every link, otherwise tel and mailto links go to DABWebViewHelper and all other
 * links load inside the WebView.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvito.clients.FKHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

public class ActivityWelcome extends AbstractProviderActivity {
	/**
	 * IS_DEBUG also gates the logging in WelcomeWebViewClient, which reads it from the enclosing
	 * activity.
	 */
	boolean IS_DEBUG = true;
	private String url;
	private String path;
	private String index;
	private boolean is_white;
	private WebView webview;

	public TextView uiNavTitle;
	public AppDrawer appDrawer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	DAB.createIfNeeded(this);
    	DABLL.createIfNeeded(this);
        super.onCreate(savedInstanceState);

        if (App.instanceApp.isFK()) {
	        	if (FKHelper.isSmall(this)) {
					setContentView(R.layout.fk_html_wrapper_414);
	        		}
	        	else {
					setContentView(R.layout.fk_html_wrapper_414);
	        		}
        		}
        else {
        	if (App.instanceApp.isPS()) {
        		setContentView(R.layout.ps_html);
	        	}
        	else {
        		setContentView(R.layout.welcome);
	        	}
        	}

        Intent intent = getIntent();
        // Only url drives what is loaded; path is only logged and index is only stored.
        this.url = intent.getStringExtra("AbstractTab.url");
        this.path = intent.getStringExtra("AbstractTab.path");
        this.index = intent.getStringExtra("AbstractTab.index");
        this.is_white = intent.getBooleanExtra("AbstractTab.is_white", false);

        AbstractTab.commonActivityIntentSetup(
        	this,
        	intent);

	    LogHelper.debug(IS_DEBUG, this, "onCreate", "url=", url, "path=", path);

        this.uiNavTitle = (TextView)findViewById(R.id.uiNavTitle);
	    UIHelper.setNavTitle(
	    	this,
	    	uiNavTitle,
	    	intent.getStringExtra("AbstractTab.title"));

		appDrawer = App.instanceApp.configureDrawer(this);             
		appDrawer.configureData();
		appDrawer.configureUI();

		webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new WelcomeWebViewClient());

        webview.getSettings().setJavaScriptEnabled(true);
        if (this.is_white) {
        	webview.setBackgroundColor(Color.WHITE);
        	}
        else {
        	webview.setBackgroundColor(App.instanceApp.getBackgroundColor());
        	}
        webview.loadUrl(url);
    	}

    private class WelcomeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "url=", url);
        	// In PS mode this branch always returns true, so the WebView never navigates by
        	// itself. A link containing "syvito" reopens this activity with the same title and the
        	// link as its url, and any other link is handed to the system with ACTION_VIEW. An
        	// exception from building or starting the intent, for example when no app can handle
        	// the link, is shown as a toast.
        	if (App.instanceApp.isPS()) {
        		Activity activity = ActivityWelcome.this;
        		Intent intent = activity.getIntent();
				try {
			        Intent tmp;
				    int idx = url.indexOf("syvito"); 
				    if (idx > -1) {
						tmp = new Intent();
						tmp.setClass(activity, ActivityWelcome.class);
						tmp.putExtra("AbstractTab.title", intent.getStringExtra("AbstractTab.title"));
						tmp.putExtra("AbstractTab.url", url);
				    	}
				    else {
						tmp = new Intent(Intent.ACTION_VIEW);
						tmp.setData(Uri.parse(url));
				    	}

				    activity.startActivity(tmp);
					}
				catch (Exception x) {
					UIHelper.showInternalIssueToast(
						activity,
						x.toString());
					} 

				return(true);
				}

			if (DABWebViewHelper.handleTel(ActivityWelcome.this, view, url)) {
				return (true);
				}

			if (DABWebViewHelper.handleMailto(ActivityWelcome.this, view, url)) {
				return (true);
				}

	        // Returning false lets the WebView load the link itself.
	        LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "RETURN 'false' -- page should load", "url=", url);
            return (false);
        	}
    	}
	}
