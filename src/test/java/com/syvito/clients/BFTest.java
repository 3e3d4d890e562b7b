/*
 * Robolectric tests that walk the Battlefords client from its home screen through the Activities
 * tab, its list and a listing's detail page. The start method sets up one theme with three
 * listings, ten tile images and a detail template, and then builds the home activity. Each step
 * clicks a control, takes the intent that the current screen started through StartApp.started, and
 * builds the next activity from that intent. The helper openFortDetail builds on openActivities,
 * so both follow the same path: home, tab screen, list, detail.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.R;

import java.net.URLDecoder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Battlefords home: tiles that build their own tabs, the themed lists and the detail page. */
@RunWith(RobolectricTestRunner.class)
public class BFTest
{
	/**
	 * Built anew by start before every test; the helpers and the contact and search tests click
	 * its controls.
	 */
	ActivityBFHome home;

	@Before
	public void start() throws Exception
	{
		// Only the destination is configured here, with no app_tabs, so the home tiles decide
		// which screens open.
		StartApp.createWithConfig("{\"destinationID\":\"battlefords2015\"}");
		// One theme holds all three listings, so Activities shows them as a single list.
		ClientData.theme("todo", "What to Do", "");
		// Each extra JSON fragment starts with a comma because it follows the listing's own
		// fields. Here "\\\\o/" in Java is \\o/ in JSON, and that decodes to \o/, the text the
		// detail page is expected to show.
		ClientData.listing("b1", "Fort Battleford", "todo", ",\"phone\":\"306 555 0101\",\"email\":\"fort@bf.example\","
			+ "\"content\":\"<p>Fur trade \\\\o/ post</p>\"");
		// Listings are added as b1, b2, b3, but the list is expected in title order, so Chapel
		// Gallery comes first.
		ClientData.listing("b2", "Chapel Gallery", "todo", "");
		ClientData.listing("b3", "Eiling Kramer Campground", "todo", "");
		// Reloads after every theme and listing is added and before the home activity reads them.
		ClientData.reload();
		// Ten image files, matching the ten tile images that must each hold a bitmap.
		ClientData.media("home@2x.png", "home_activities.png", "home_accommodations.png", "home_restaurants.png",
			"home_nearby.png", "home_services.png", "home_events.png", "home_contact.png", "home_trip.png",
			"home_search@3x.png");
		// The detail template puts the title in an h1 and inserts the content's markup unescaped,
		// which produces the page checked in the detail test.
		ClientData.file("l/data/content.html.djolt", "<h1>{{ item.title }}</h1>{{ item.content|safe }}".getBytes());
		home = Robolectric.buildActivity(ActivityBFHome.class, new Intent()).setup().get();
		StartApp.settle();
	}

	/** Opens Activities and returns the list its tab screen shows. */
	ActivityLocationsList openActivities() throws Exception
	{
		// Robolectric does not launch started activities, so the tab screen is built from the
		// intent the click produced.
		home.uiActivitiesImageButton.performClick();
		Intent intent = StartApp.started(home, ActivityLocationsTab.class);
		ActivityLocationsTab tabs = Robolectric.buildActivity(ActivityLocationsTab.class, intent).setup().get();
		StartApp.settle();
		// The tab screen hosts its list as a child activity, so the list is taken from its local
		// activity manager.
		return (ActivityLocationsList) tabs.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void tilesShowTheirArtAndActivitiesListsWhatToDo() throws Exception
	{
		for (ImageView art : new ImageView[] { home.uiBannerImageView, home.uiActivitiesImageView, home.uiStayImageView,
				home.uiRestaurantsImageView, home.uiNearbyImageView, home.uiServicesImageView, home.uiEventsImageView,
				home.uiContactImageView, home.uiMyTripImageView, home.uiSearchIconImageView })
			assertTrue(art.getDrawable() instanceof BitmapDrawable);

		ActivityLocationsList list = openActivities();
		assertEquals("What to Do", AbstractTab.getCurrentTab().getTheme().getTitle());
		assertEquals(Arrays.asList("Chapel Gallery", "Eiling Kramer Campground", "Fort Battleford"),
			StartApp.visibleTexts(list.findViewById(R.id.list)));
	}

	/** Shown rows alternate between the two row colours. */
	@Test
	public void listRowsAlternateTheirColours() throws Exception
	{
		ListView rows = openActivities().findViewById(R.id.list);
		// Rows 0 and 2 must share a colour and row 1 must differ, which checks that even and odd
		// rows alternate.
		int first = ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor();
		assertNotEquals(first, ((ColorDrawable) rows.getChildAt(1).getBackground()).getColor());
		assertEquals(first, ((ColorDrawable) rows.getChildAt(2).getBackground()).getColor());
	}

	ActivityBFDetail openFortDetail() throws Exception
	{
		ListView rows = openActivities().findViewById(R.id.list);
		// In title order, index 2 is Fort Battleford (0 Chapel Gallery, 1 Eiling Kramer
		// Campground), the only listing with phone, e-mail and content.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		// The row's context is the list activity that starts the detail screen.
		Intent intent = StartApp.started((Activity) rows.getContext(), ActivityBFDetail.class);
		ActivityBFDetail detail = Robolectric.buildActivity(ActivityBFDetail.class, intent).setup().get();
		StartApp.settle();
		return detail;
	}

	@Test
	public void aRowOpensTheDetailFromTheTemplateWithItsButtons() throws Exception
	{
		ActivityBFDetail detail = openFortDetail();

		assertEquals("Fort Battleford", detail.uiTitleView.getText().toString());
		// The page is given to loadData in URL-encoded form, so it is decoded before comparing.
		String page = URLDecoder.decode(shadowOf(detail.uiWebView).getLastLoadData().data, "UTF-8");
		// The template's output followed by a trailing newline. The content's \o/ comes through
		// unchanged.
		assertEquals("<h1>Fort Battleford</h1><p>Fur trade \\o/ post</p>\n", page);

		detail.uiPhoneImageButton.performClick();
		// "306 555 0101" is dialled as tel:3065550101, with its spaces removed.
		assertEquals("tel:3065550101", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.uiMailImageButton.performClick();
		assertEquals("mailto:fort@bf.example", shadowOf(detail).getNextStartedActivity().getDataString());
		// Fort Battleford's data gives only phone, e-mail and content, and both the web and photo
		// buttons are hidden.
		assertTrue(!detail.uiWebImageButton.isShown() && !detail.uiPhotoImageButton.isShown());
	}

	/** A link to another place by title goes back to its list to show it; other pages open in the app's browser. */
	@Test
	public void pageLinksGoToAnotherPlaceOrOpenThePage() throws Exception
	{
		ActivityBFDetail detail = openFortDetail();
		WebView page = detail.uiWebView;
		WebViewClient links = shadowOf(page).getWebViewClient();
		// An unknown title returns false, so the WebView loads that URL itself and the detail
		// stays open.
		assertFalse(links.shouldOverrideUrlLoading(page, "damsyvito://go/title/Nowhere"));
		// A known title is handled: the detail finishes and records Chapel Gallery as the place to
		// navigate to.
		assertTrue(links.shouldOverrideUrlLoading(page, "damsyvito://go/title/Chapel%20Gallery"));
		assertTrue(detail.isFinishing());
		assertEquals("Chapel Gallery", AbstractTab.getNavigateToTabLocation().getTitle());

		// The return value is not checked. The test only needs the ordinary web page to start the
		// in-app browser.
		links.shouldOverrideUrlLoading(page, "http://bf.example/hours");
		assertEquals("com.syvito.android.ActivityExternalWeb", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contactDialsAndTouchingSearchOpensSearch() throws Exception
	{
		home.uiContactImageButton.performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		// Contact opens the dialler with the number filled in. It does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:18005550100", dial.getDataString());

		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (5, 5) is enough to open search, with no ACTION_UP needed.
		home.uiSearchView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The default is false, so the check fails if the started tab lacks the search flag.
		assertTrue(StartApp.started(home, ActivityLocationsTab.class).getBooleanExtra("AbstractTab.is_search", false));
	}

	@Test
	public void tripButtonAddsTheListingThatMyTripThenLists() throws Exception
	{
		// The trip button on the Fort's detail adds that listing, and My Trip then shows only it.
		openFortDetail().uiTripImageButton.performClick();
		home.uiMyTripImageButton.performClick();
		ActivityLocationsTab trip = StartApp.follow(home, ActivityLocationsTab.class);
		assertEquals(Arrays.asList("Fort Battleford"), StartApp.visibleTexts(trip.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list)));
	}
}
