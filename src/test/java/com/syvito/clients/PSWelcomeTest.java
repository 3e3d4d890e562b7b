/*
 * Builds a Palm Springs app with one WelcomeTab and serves a welcome page with one link. It opens
 * the tab from ActivityTopList and checks how the page's WebViewClient routes links. A link on the
 * guide's own host starts another ActivityWelcome carrying its url and the tab's title, while any
 * other link starts a view intent.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.ActivityTopList;
import com.syvito.android.ActivityWelcome;
import com.syvito.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Palm Springs: the welcome page, whose own links stay in the app and others open outside. */
@RunWith(RobolectricTestRunner.class)
public class PSWelcomeTest
{
	@Test
	public void welcomeLinksToTheGuideStayInTheAppOthersOpenOutside() throws Exception
	{
		StartApp.createWithConfig("{\"destinationID\":\"palmsprings2019\",\"app_tabs\":["
			+ "{\"id\":\"WelcomeTab\",\"title\":\"Welcome to Palm Springs\"}]}");
		ClientData.file("l/welcome/index.html", "<a href='http://ps.syvito.example/tram.html'>Tram</a>".getBytes());
		ActivityTopList top = Robolectric.buildActivity(ActivityTopList.class, new Intent()).setup().get();
		StartApp.settle();
		ListView tabs = top.findViewById(R.id.list);
		// The tab list has only the one tab, so position 0 is the welcome page.
		tabs.performItemClick(tabs.getChildAt(0), 0, 0);
		ActivityWelcome welcome = StartApp.follow(top, ActivityWelcome.class);
		StartApp.settle();

		WebView page = welcome.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/l/welcome/index.html"));
		assertEquals("Welcome to Palm Springs", welcome.uiNavTitle.getText().toString());

		WebViewClient links = shadowOf(page).getWebViewClient();
		// A true result means the web view does not load the link itself, because the app has
		// started a screen for it instead.
		assertTrue(links.shouldOverrideUrlLoading(page, "http://ps.syvito.example/tram.html"));
		Intent inApp = StartApp.started(welcome, ActivityWelcome.class);
		assertEquals("http://ps.syvito.example/tram.html", inApp.getStringExtra("AbstractTab.url"));
		assertEquals("Welcome to Palm Springs", inApp.getStringExtra("AbstractTab.title"));

		// This address is not on the guide's host, so it goes to a view intent rather than to the
		// app.
		assertTrue(links.shouldOverrideUrlLoading(page, "https://www.palmspringsca.example/"));
		Intent outside = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://www.palmspringsca.example/", outside.getDataString());
	}
}
