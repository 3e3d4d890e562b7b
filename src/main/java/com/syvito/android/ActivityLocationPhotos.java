/*
 * Shows a location's photos page in a WebView. onCreate sets up the provider helper and the view,
 * then loads the URL given by the current tab's location, leaving the view blank when that URL is
 * null. Links tapped in the page load in the same view.
 */
package com.syvito.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

public class ActivityLocationPhotos extends AbstractProviderActivity {
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		if (this.providerHelper == null) {
			this.providerHelper = new ProviderHelper(3);
			this.providerHelper.onCreate();
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.location_photos);

		this.webview = (WebView) this.findViewById(R.id.webview);
		this.webview.setWebViewClient(new PhotosWebViewClient());
		this.webview.getSettings().setJavaScriptEnabled(true);
		this.webview.setBackgroundColor(App.instanceApp.getBackgroundColor());

		// The tab check comes after setContentView, so a missing tab leaves the empty WebView on
		// screen.
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}

		String url = tab.getLocation().getPhotosURL();
		if (url != null) {
			LogHelper.debug(true, this, "onCreate", "url=", url);
			this.webview.loadUrl(url);
		}
	}

	//specialize webviewclient to direct url handling back into webview
	private class PhotosWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=", url);
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
