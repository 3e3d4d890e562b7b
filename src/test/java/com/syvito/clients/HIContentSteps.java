package com.syvito.clients;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.syvito.StartApp;
import com.syvito.provider.LLProvider;

/** Steps the HI content screen tests share besides StartApp's: start the home, read and tap web links, locate the user. */
class HIContentSteps
{
	/** Starts the app (StartApp.launch) on its home. */
	static ActivityHIHome2019 launch() throws Exception
	{
		return (ActivityHIHome2019) StartApp.launch();
	}

	/** The HTML the web view was given last. */
	static String html(WebView _view)
	{
		return shadowOf(_view).getLastLoadDataWithBaseURL().data;
	}

	/** Taps a link of the page, as the web view hands it to its client. */
	static boolean click(WebView _view, String _url)
	{
		return shadowOf(_view).getWebViewClient().shouldOverrideUrlLoading(_view, _url);
	}

	/** The device reports the user's position to the app's location provider. */
	static void locateUser(double _latitude, double _longitude) throws Exception
	{
		android.location.Location fix = new android.location.Location("gps");
		fix.setLatitude(_latitude);
		fix.setLongitude(_longitude);
		new LLProvider().onLocationChanged(fix);
		StartApp.settle();
	}
}
