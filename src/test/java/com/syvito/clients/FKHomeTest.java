/*
 * Drives the floridakeys home screen under Robolectric. Setup writes each tile's art into the
 * bundle's media folder before the activity is built, so every tile finds its image; the tests
 * then click tiles and drawer rows and read the started intents and toasts. The config lists only
 * Home and News app_tabs entries, which is why the News tile opens a screen while the Stay tile
 * only shows a toast. Two tests compare the Stay tile's height with density-scaled sizes to see
 * which layout the screen width picked.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.StartApp;
import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Florida Keys home: its tiles open the app_tabs entries named by title. */
@RunWith(RobolectricTestRunner.class)
public class FKHomeTest
{
	/**
	 * Rebuilt by start() before each test; every test reads its views and the intents it starts.
	 */
	ActivityFKHome home;

	@Before
	public void start() throws Exception
	{
		// Only two app_tabs entries exist, so a tile titled anything but Home or News has no tab
		// to open; the Stay click in the first test relies on this.
		StartApp.createWithConfig("{\"destinationID\":\"floridakeys\",\"app_tabs\":["
			+ "{\"id\":\"FKHomeTab\",\"title\":\"Home\"},{\"id\":\"FKNewsTab\",\"title\":\"News\"}]}");
		// Written before the activity is built, because the tiles load their art when the screen
		// sets up; there is one file per tile, matching the tiles array in the first test.
		ClientData.media("stay.jpg", "dive-snorkel.jpg", "fish.jpg", "eat-drink.jpg", "arts-culture.jpg",
			"driving-tours.jpg", "which-key-is-for-me.jpg", "webcams.jpg", "360-video.jpg", "lets-get-social.jpg",
			"news.jpg", "events.jpg", "green-travel.jpg", "hang-like-a-local.jpg", "weather.jpg", "getting-here.jpg",
			"whats-nearby.png", "coupons.png", "favorites.png", "feedback.png", "lobster-season.jpg");
		home = Robolectric.buildActivity(ActivityFKHome.class, new Intent()).setup().get();
		// Runs pending main-thread work so the tile images and drawer rows are in place before any
		// assertion.
		StartApp.settle();
	}

	@Test
	public void tilesShowTheirArtAndOpenTheTabWithTheirTitle() throws Exception
	{
		ImageButton[] tiles = { home.uiStay, home.uiDiveSnorkel, home.uiFish, home.uiEatDrink, home.uiArtsCulture,
			home.uiTours, home.uiWhichKeyIsForMe, home.uiWebcams, home.ui360Video, home.uiLetsGetSocial, home.uiNews,
			home.uiEvents, home.uiGreenTravel, home.uiHangLikeALocal, home.uiWeather, home.uiGettingHere,
			home.uiWhatsNearby, home.uiCoupons, home.uiFavorites, home.uiFeedback, home.uiLobsterSeason };
		for (ImageButton tile : tiles)
		{
			assertTrue(tile.isShown());
			assertTrue(tile.getDrawable() instanceof BitmapDrawable);
		}

		home.uiNews.performClick();
		// getNextStartedActivity takes the intent off the queue, so the null check below sees only
		// what the Stay click started.
		assertEquals(ActivityFKNews.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a tile whose title no app_tabs entry has
		home.uiStay.performClick();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		assertEquals("sorry - could not show this (no tab)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drawerRowsOpenTheMapOutsideAndTheRegions() throws Exception
	{
		ListView drawer = home.appDrawer.uiDrawerListView;
		List<String> rows = new ArrayList<String>();
		// Reads the title view of each drawer child in position order; only rows the list has laid
		// out have children.
		for (int i = 0; i < drawer.getChildCount(); i++)
			rows.add(((TextView) drawer.getChildAt(i).findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Home", "Map", "Events", "Explore", "Search"), rows);

		// Position 1 is Map, per the rows asserted above; with a null view, performItemClick still
		// fires the list's item click listener.
		drawer.performItemClick(null, 1, 1);
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("https://www.google.com/maps/@24.913744,-80.9955285,9.15z", map.getDataString());

		// Position 3 is Explore, which opens the regions screen and sets the current tab's theme.
		drawer.performItemClick(null, 3, 3);
		assertEquals(ActivityFKRegions.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Things to See and Do", AbstractTab.getCurrentTab().getString("theme", null));
	}

	/** Screens narrower than 414dp take the _320 layouts, with smaller tiles. */
	@Test
	public void narrowScreensTakeTheSmallLayout()
	{
		// 100dp in pixels, because the default test screen is narrower than 414dp; the 0.5
		// tolerance absorbs rounding of the pixel height.
		assertEquals(100 * home.getResources().getDisplayMetrics().density, home.uiStay.getLayoutParams().height, 0.5);
	}

	@Test
	@Config(qualifiers = "w414dp-h736dp")
	public void screensFrom414dpTakeTheLargeLayout()
	{
		// The qualifier gives a screen exactly 414dp wide, the smallest width that takes the large
		// layout, so the tile is 130dp.
		assertEquals(130 * home.getResources().getDisplayMetrics().density, home.uiStay.getLayoutParams().height, 0.5);
	}
}
