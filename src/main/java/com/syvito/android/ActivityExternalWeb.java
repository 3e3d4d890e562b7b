/*
 * Opens a web link either in the device's own browser or in an in-app WebView screen, chosen by an
 * app setting. The static starters prepare the launch: a URL whose path ends in ".pdf" is
 * rewrapped into a document-viewer URL, then the URL and a white-background flag travel as intent
 * extras that onCreate reads back. onCreate loads that URL into a JavaScript-enabled WebView whose
 * client hands tel and mailto links to helpers and keeps all other navigation inside the view.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class ActivityExternalWeb extends AbstractProviderActivity {
	private WebView webview;
	/**
	 * Replaced in onCreate by the AbstractTab.url extra, so this default only stands until
	 * onCreate runs.
	 */
	private String  url = "http://www.google.com/";
	private boolean is_white;

	// static spawn helper wrapper ..
	public static void startActivityExternalWeb(Activity _currentActivity, String _url) { 
		// The setting defaults to false, so links open in this screen unless it is turned on, and
		// that path always asks for a white background.
		if(App.instanceApp.getBoolean("droid.openLinksInBrowser", false) == true) {
			_currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
			
			// openLinksInBrowser
		} else {
			startActivityExternalWeb(_currentActivity, _url, true);
		}
	}

	// static spawn helper wrapper ..
	public static void startActivityExternalWeb(Activity _currentActivity, String _url, boolean _is_white) { 
        try {
        	URL    url            = new URL(_url);
        	String urlPath        = url.getPath();
        	int    lastDotPosition= urlPath.lastIndexOf('.');
        	if(lastDotPosition > -1) {
        		String urlPathEnding  = urlPath.substring(lastDotPosition + 1).toLowerCase();
        		if(StringHelper.isSame(urlPathEnding, "pdf")) {
        			// wrap pdf links into the google docs viewer ...
        			_url = "http://docs.google.com/gview?embedded=true&url="+Uri.encode(url.toString());
        		}
        	}
        } catch(MalformedURLException e) {}
		
		Intent i = new Intent(); 
		i.setClass(_currentActivity, ActivityExternalWeb.class); 
		// These keys must match the ones onCreate reads.
		i.putExtra("AbstractTab.url", _url); 
		i.putExtra("AbstractTab.is_white", _is_white); 
		_currentActivity.startActivity(i); 
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this); 
        DABLL.createIfNeeded(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.external_web);

            Intent  intent   = getIntent();
            url      = intent.getStringExtra("AbstractTab.url"); 
            // A missing flag counts as white.
            is_white = intent.getBooleanExtra("AbstractTab.is_white", true);

	    AbstractTab.commonActivityIntentSetup(this, intent);
        
      
        webview = (WebView)findViewById(R.id.webview);      
        webview.setWebViewClient(new DetailWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        // White sets an opaque white ARGB colour; otherwise the app's shared background is
        // applied.
        if(is_white == true) {
        	webview.setBackgroundColor(0xffffffff);
        } else {
        	App.instanceApp.setupBackgroundView(webview);
        }

        webview.loadUrl(url);
        LogHelper.debug(true, this, "onCreate", "url=", url);
        
    }
	private class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView _view, String _url) {
        	LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=", _url);
        	if(DABWebViewHelper.handleTel(ActivityExternalWeb.this, _view, _url)) {
        		return true;
        	}
        	if(DABWebViewHelper.handleMailto(ActivityExternalWeb.this, _view, _url)) {
        		return true;
        	}
        	// do the original loading; true will skip ...
        	_view.loadUrl(_url);
        	return true;
        }                   
    }
}
