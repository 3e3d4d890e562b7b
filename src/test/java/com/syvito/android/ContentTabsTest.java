/*
 * Checks that a generic destination's home lists only the content tabs that have something to
 * show, and that tapping each row opens the expected screen or starts the expected intent. The
 * setup installs a config built from TABS, writes the bundle pages and the videos list, and only
 * then opens the home, so the home sees those files when it builds its list. Each test taps a row
 * through GenericHost.tapRow, then either follows the screen it opened with StartApp.follow or
 * reads the next started intent from the Robolectric shadow of the screen that started it.
 */
package com.syvito.android;

import static com.syvito.android.GenericHost.bundleFile;
import static com.syvito.StartApp.follow;
import static com.syvito.android.GenericHost.rows;
import static com.syvito.android.GenericHost.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The content tabs of a generic destination: bundle pages, web pages, videos, phone and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ContentTabsTest
{
	/**
	 * The home test expects the surviving titles in exactly this order. The first WelcomeTab names
	 * no index, and the welcome test expects it to load l/welcome/index.html, so that file is its
	 * default page.
	 */
	static final String TABS = "[{\"id\":\"WelcomeTab\",\"title\":\"Welcome\"},"
		+ "{\"id\":\"WelcomeTab\",\"title\":\"Island Guide\",\"index\":\"guide.html\"},"
		+ "{\"id\":\"HTMLTab\",\"title\":\"Resort Map\",\"url\":\"http://maps.resort.example/\"},"
		+ "{\"id\":\"HTMLTab\",\"title\":\"Book Online\",\"url\":\"https://www.resort.example/book/\",\"_open_with_browser\":true},"
		+ "{\"id\":\"HTMLTab\",\"title\":\"House Rules\",\"content_path\":\"l/pages/rules.html\"},"
		+ "{\"id\":\"TwitterTab\",\"title\":\"Twitter\",\"userid\":\"resortnews\"},"
		+ "{\"id\":\"TwitterTab\",\"title\":\"Nobody's Twitter\"},"
		+ "{\"id\":\"VideosTab\",\"title\":\"Videos\"},"
		+ "{\"id\":\"PhoneTab\",\"title\":\"Call Reception\",\"phone\":\"+61 7 5555 0100\"},"
		+ "{\"id\":\"EMailTab\",\"title\":\"E-Mail Us\",\"email\":\"info@resort.example\"}]";

	/**
	 * The opened home, where every test starts tapping.
	 */
	ActivityTopList top;

	@Before
	public void startHome() throws Exception
	{
		// An empty extra-keys string makes GenericHost.config add no stray comma before app_tabs.
		GenericHost.install(TABS, "");
		// the bundle's pages and videos list
		Files.writeString(bundleFile("l/welcome/index.html").toPath(), "<p>Welcome! <a href='tel:+61 7 5555 0100'>Call us</a></p>");
		// The page that the House Rules tab's content_path points to.
		Files.writeString(bundleFile("l/pages/rules.html").toPath(), "<p>No glass by the pool.</p>");
		// Only the first video has a summary, so only its row gets a " | Under the waves" part.
		Files.writeString(bundleFile("l/data/videos.json").toPath(), "[{\"title\":\"Reef Snorkelling\",\"summary\":\"Under the waves\","
			+ "\"url\":\"http://video.resort.example/reef.mp4\"},{\"title\":\"Summit Walk\",\"url\":\"http://video.resort.example/summit.mp4\"}]");
		// Opened after all files are written, so the home can find them.
		top = GenericHost.openHome();
	}

	@Test
	public void homeListsTheContentTabsThatHaveContent() throws Exception
	{
		// the guide page is not in the bundle and the second Twitter tab names no account
		assertEquals(asList("Welcome", "Resort Map", "Book Online", "House Rules", "Twitter", "Videos", "Call Reception", "E-Mail Us"), rows(top));
	}

	@Test
	public void welcomeTabShowsTheBundlesPageWhoseLinksDial() throws Exception
	{
		tapRow(top, "Welcome");
		ActivityWelcome welcome = follow(top, ActivityWelcome.class);
		WebView page = welcome.findViewById(R.id.webview);
		assertEquals("file://" + bundleFile("l/welcome/index.html"), shadowOf(page).getLastLoadedUrl());

		// Calling the WebView client directly stands for tapping the link; true means the app
		// handled the URL itself instead of letting the WebView load it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+61 7 5555 0100"));
		Intent dial = shadowOf((Activity) welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The spaces of the link's number are dropped in the dial intent: "tel:+61 7 5555 0100"
		// becomes "tel:+61755550100".
		assertEquals("tel:+61755550100", dial.getDataString());
	}

	@Test
	public void htmlTabsShowTheirPageInTheAppOrInTheBrowser() throws Exception
	{
		tapRow(top, "Resort Map");
		ActivityWelcome map = follow(top, ActivityWelcome.class);
		// A url tab loads its address in the app's own web screen.
		assertEquals("http://maps.resort.example/", shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl());
		tapRow(top, "House Rules");
		ActivityWelcome rules = follow(top, ActivityWelcome.class);
		assertEquals("file://" + bundleFile("l/pages/rules.html"), shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
		tapRow(top, "Book Online");
		// With _open_with_browser set, no web screen opens: the home itself starts the VIEW
		// intent, so it is read from top.
		Intent browser = shadowOf((Activity) top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.resort.example/book/", browser.getDataString());
	}

	@Test
	public void twitterTabShowsTheAccountsPage() throws Exception
	{
		tapRow(top, "Twitter");
		ActivityWelcome twitter = follow(top, ActivityWelcome.class);
		// The account page is the mobile Twitter address with the tab's userid appended.
		assertEquals("https://mobile.twitter.com/resortnews", shadowOf((WebView) twitter.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void videosTabListsTheBundlesVideos() throws Exception
	{
		tapRow(top, "Videos");
		ActivityVideosList videos = follow(top, ActivityVideosList.class);
		assertEquals(asList("Reef Snorkelling | Under the waves", "Summit Walk"), rows(videos));
		tapRow(videos, "Summit Walk");
		// A video tap starts a VIEW intent on the video's url rather than an in-app player screen.
		Intent play = shadowOf((Activity) videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://video.resort.example/summit.mp4", play.getDataString());
	}

	@Test
	public void phoneTabDialsItsNumber() throws Exception
	{
		tapRow(top, "Call Reception");
		// The phone tab opens no screen of its own; the home starts the dial intent, with spaces
		// removed as in the welcome test.
		Intent dial = shadowOf((Activity) top).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+61755550100", dial.getDataString());
	}

	@Test
	public void eMailTabWritesToItsAddress() throws Exception
	{
		tapRow(top, "E-Mail Us");
		Intent mail = shadowOf((Activity) top).getNextStartedActivity();
		// The address goes out as a SENDTO intent whose data is the address prefixed with
		// "mailto:".
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@resort.example", mail.getDataString());
	}
}
