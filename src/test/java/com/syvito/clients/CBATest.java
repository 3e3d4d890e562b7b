/*
 * Robolectric tests for the Cape Breton artisans client. They set up one regions theme with two
 * region subthemes, one region listing, two artisans and a bundled region-map page. The start
 * method opens the top list, taps its only configured tab and keeps the resulting
 * ActivityCBARegions. showTab switches any tab screen to a given index and returns that tab's
 * child activity, which lets the tests reach the regions list, the map and a region's artisans.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationDetail;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityThemesList;
import com.syvito.android.ActivityTopList;
import com.syvito.android.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Cape Breton artisans: the regions tab with its list and map, and a region's detail and artisans. */
@RunWith(RobolectricTestRunner.class)
public class CBATest
{
	/**
	 * Set by start before every test, and already on screen when each test begins.
	 */
	ActivityCBARegions regions;

	@Before
	public void start() throws Exception
	{
		// A single app tab, so row 0 of the top list opens the regions screen.
		StartApp.createWithConfig("{\"destinationID\":\"capebretonartisan\",\"app_tabs\":["
			+ "{\"id\":\"CapeBretonRegionsTab\",\"title\":\"Artisan Regions\"}]}");
		// The parent lists its subthemes, and each subtheme names "ar" as its supertheme, so the
		// link is recorded both ways.
		ClientData.theme("ar", "Artisan Regions", ",\"subthemes\":[\"mar\",\"bad\"]");
		ClientData.theme("mar", "Margaree Artisans (Artisan Regions)", ",\"supertheme\":\"ar\"");
		ClientData.theme("bad", "Baddeck Artisans (Artisan Regions)", ",\"supertheme\":\"ar\"");
		// The region listing belongs only to "ar", so it shows up in neither subtheme's artisan
		// list.
		ClientData.listing("r1", "Margaree", "ar", ",\"content\":\"<p>River valley</p>\"");
		// Themes are given comma-separated: each artisan sits in "ar" and in one region subtheme.
		ClientData.listing("a1", "Sunset Pottery", "ar,mar", "");
		ClientData.listing("a2", "Bras d'Or Weavers", "ar,bad", "");
		ClientData.reload();
		// The map's one link ends in the URL-encoded title of a subtheme, which is how a map tap
		// picks a region.
		ClientData.file("l/media/region-map.html", "<a href='http://cba.example/map/Margaree%20Artisans'>Margaree</a>".getBytes());

		ActivityTopList top = Robolectric.buildActivity(ActivityTopList.class, new Intent()).setup().get();
		StartApp.settle();
		ListView tabs = top.findViewById(R.id.list);
		tabs.performItemClick(tabs.getChildAt(0), 0, 0);
		regions = StartApp.follow(top, ActivityCBARegions.class);
		StartApp.settle();
	}

	/**
	 * The tab screen is settled after switching tabs, so the child activity returned is the one
	 * for the chosen index.
	 */
	static Activity showTab(TabActivity _tabs, int _index) throws Exception
	{
		_tabs.getTabHost().setCurrentTab(_index);
		StartApp.settle();
		return _tabs.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void regionsTabListsTheArtisanRegions() throws Exception
	{
		ActivityThemesList list = (ActivityThemesList) showTab(regions, 0);
		// Subthemes in title order, each followed by a count row: Baddeck before Margaree, one
		// listing each.
		assertEquals(Arrays.asList("Baddeck Artisans (Artisan Regions)", "1 listing", "Margaree Artisans (Artisan Regions)", "1 listing"),
			StartApp.visibleTexts(list.findViewById(R.id.list)));
	}

	@Test
	public void aRegionOnTheMapOpensItsDetailAndArtisans() throws Exception
	{
		ActivityCBARegionsMap map = (ActivityCBARegionsMap) showTab(regions, 1);
		WebView page = map.findViewById(R.id.webview);
		// The map tab loads the region-map page from the bundle.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/l/media/region-map.html"));
		// The link names the subtheme "Margaree Artisans", but the region that opens carries the
		// listing title "Margaree".
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://cba.example/map/Margaree%20Artisans");
		Intent intent = StartApp.started(map, ActivityCBARegion.class);
		assertEquals("Margaree", intent.getStringExtra("AbstractTab.title"));

		ActivityCBARegion region = Robolectric.buildActivity(ActivityCBARegion.class, intent).setup().get();
		StartApp.settle();
		// Tab 0 of a region is its detail, and the current tab's location is the region listing.
		assertTrue(region.getLocalActivityManager().getCurrentActivity() instanceof ActivityLocationDetail);
		assertEquals("Margaree", AbstractTab.getCurrentTab().getLocation().getTitle());
		ActivityLocationsList artisans = (ActivityLocationsList) showTab(region, 1);
		// Tab 1 lists only the artisans of the matching subtheme: Sunset Pottery, not Bras d'Or
		// Weavers.
		assertEquals(Arrays.asList("Sunset Pottery"), StartApp.visibleTexts(artisans.findViewById(R.id.list)));
	}

	@Test
	public void aMapLinkToAnUnknownRegionStaysOnTheMap() throws Exception
	{
		ActivityCBARegionsMap map = (ActivityCBARegionsMap) showTab(regions, 1);
		WebView page = map.findViewById(R.id.webview);
		// A link naming no known subtheme is still handled, so the WebView does not follow it, and
		// no activity starts.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://cba.example/map/Iona%20Artisans"));
		assertNull(shadowOf(map).getNextStartedActivity());
	}
}
