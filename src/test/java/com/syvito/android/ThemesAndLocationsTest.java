/*
 * Robolectric tests of the theme-based home tabs: listing, region, tour, named and mobile tabs,
 * drilling from theme lists down to a theme's listings, its map and one listing. Data comes from
 * the database GenericHost.start loads. The region test first adds a region theme, tags two
 * listings with it and reloads. Theme rows read "title | n listings", and listing rows read "title
 * | address" plus a summary after a newline.
 */
package com.syvito.android;

import static com.syvito.StartApp.follow;
import static com.syvito.android.GenericHost.rowTitles;
import static com.syvito.android.GenericHost.rows;
import static com.syvito.android.GenericHost.showTab;
import static com.syvito.android.GenericHost.tabLabels;
import static com.syvito.android.GenericHost.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.Marker;
import com.syvito.StartApp;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The theme tabs of a generic destination, down to the listings of a theme, its map and a listing. */
@RunWith(RobolectricTestRunner.class)
public class ThemesAndLocationsTest
{
	/**
	 * ThemesNamedTab and MobileTab each appear more than once with different options. theme names
	 * one theme by title or by "_TRANSPORT", includes lists themes by title, and "No Such Theme"
	 * matches none.
	 */
	static final String TABS = "[{\"id\":\"ThemesListingTab\",\"title\":\"Things to Do\"},"
		+ "{\"id\":\"ThemesRegionTab\",\"title\":\"Regions\"},"
		+ "{\"id\":\"ThemesTourTab\",\"title\":\"Walks\",\"theme\":\"Self Guided Tours\"},"
		+ "{\"id\":\"ThemesNamedTab\",\"title\":\"Places to Stay\",\"theme\":\"Sleep\"},"
		+ "{\"id\":\"ThemesNamedTab\",\"title\":\"Getting Around\",\"theme\":\"_TRANSPORT\",\"ltype\":\"page\"},"
		+ "{\"id\":\"MobileTab\",\"title\":\"Eat and Play\",\"includes\":[\"Food and Wine\",\"Play\"]},"
		+ "{\"id\":\"MobileTab\",\"title\":\"Stay\",\"includes\":[\"Sleep\",\"No Such Theme\"]},"
		+ "{\"id\":\"MobileTab\",\"title\":\"Nothing Here\",\"includes\":[\"No Such Theme\"]}]";

	ActivityTopList top;

	@Before
	public void startHome() throws Exception
	{
		top = GenericHost.start(TABS, "");
	}

	@Test
	public void themesListingLeadsThroughSubthemesToTheListingsTheirMapAndOneListing() throws Exception
	{
		tapRow(top, "Things to Do");
		ActivityThemesList themes = follow(top, ActivityThemesList.class);
		// Only the first four rows are checked through subList; the list may hold more.
		assertEquals(asList("Food and Wine | 6 listings", "Play | 3 listings", "Sleep | 3 listings", "Points of Interest | 6 listings"),
			rows(themes).subList(0, 4));

		tapRow(themes, "Food and Wine");
		ActivityThemesList food = follow(themes, ActivityThemesList.class);
		// The title carries two leading spaces, compared literally.
		assertEquals("  Food and Wine", food.getTitle().toString());
		assertEquals(asList("Restaurants (Food and Wine) | 2 listings", "Bars and Cafes (Food and Wine) | 2 listings",
			"Takeaway (Food and Wine) | 2 listings"), rows(food));

		tapRow(food, "Restaurants (Food and Wine)");
		ActivityLocationsTab restaurants = follow(food, ActivityLocationsTab.class);
		assertEquals(asList("Listings", "Map"), tabLabels(restaurants));
		Activity list = restaurants.getLocalActivityManager().getCurrentActivity();
		assertEquals(asList("Anchor Bistro | 1 Front Street, Marina Village\nSeafood and grills on the marina boardwalk",
			"Harbourside Grill | Marina Village\nWood-fired grill with harbour views"), rows(list));

		// the map tab marks them; a marker's dialog opens its listing
		ActivityLocationsGoogleMap map = (ActivityLocationsGoogleMap) showTab(restaurants, "tab_map");
		List<String> marked = new ArrayList<String>();
		for (Marker marker : map.uiGoogleMap.getMarkers())
			marked.add(marker.getTitle());
		// Markers are titled and ordered like the list rows.
		assertEquals(asList("Anchor Bistro", "Harbourside Grill"), marked);
		// Clicking the second marker opens a dialog titled with its listing; its negative button
		// opens that listing as an ActivityLocationTab.
		map.uiGoogleMap.performMarkerClick(map.uiGoogleMap.getMarkers().get(1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Harbourside Grill", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartApp.settle();
		follow(map, ActivityLocationTab.class);
		assertEquals("Harbourside Grill", AbstractTab.getCurrentTab().getLocation().getTitle());
	}

	@Test
	public void regionTabListsTheThemesOfARegionAndTheirListingsThere() throws Exception
	{
		// a region theme, and two listings in it, as the updater writes them
		ThemeManager.instance().addOrUpdateTheme(new JSONObject("{\"guid\":\"t-north\",\"title\":\"North Shore\",\"ltype\":\"region\"}"));
		for (String guid : new String[] {"l-anchor-bistro", "l-kayak-hire"})
		{
			// The stored listing's JSON is fetched, t-north is appended to its themes array, and
			// it is written back.
			JSONObject listing = LocationManager.instance().findLocationWithGUID(guid).getD();
			listing.getJSONArray("themes").put("t-north");
			LocationManager.instance().addOrUpdateLocation(listing);
		}
		// Reload and settle so the Regions tab sees the new theme and tags.
		DAB.instance.reloadDatabase();
		StartApp.settle();

		tapRow(top, "Regions");
		ActivityThemesList regions = follow(top, ActivityThemesList.class);
		// The region row counts both tagged listings.
		assertEquals(asList("North Shore | 2 listings"), rows(regions));
		tapRow(regions, "North Shore");
		ActivityThemesList north = follow(regions, ActivityThemesList.class);
		// Each listing counts under its top theme: Anchor Bistro under Food and Wine, Kayak Hire
		// under Play.
		assertEquals(asList("Food and Wine | 1 listing", "Play | 1 listing"), rows(north));

		// one subtheme of Food and Wine is in the region: its listings open under the theme's title
		tapRow(north, "Food and Wine");
		ActivityLocationsTab food = follow(north, ActivityLocationsTab.class);
		// The listings screen carries the parent theme's title, not the subtheme's.
		assertEquals("Food and Wine", food.getIntent().getStringExtra("AbstractTab.title"));
		assertEquals(asList("Anchor Bistro"), rowTitles(food.getLocalActivityManager().getCurrentActivity()));
	}

	@Test
	public void tourTabOpensTheSubthemesOfItsTheme() throws Exception
	{
		tapRow(top, "Walks");
		// The tour tab skips the theme list and opens the subthemes of the theme it names.
		assertEquals(asList("Resort Walk (Self Guided Tours) | 2 listings", "Marina Walk (Self Guided Tours) | 2 listings"),
			rows(follow(top, ActivityThemesList.class)));
	}

	@Test
	public void namedTabOpensTheListingsOfItsThemeWithAMapUnlessTheyArePages() throws Exception
	{
		tapRow(top, "Places to Stay");
		ActivityLocationsTab stay = follow(top, ActivityLocationsTab.class);
		assertEquals(asList("Listings", "Map"), tabLabels(stay));
		assertEquals(asList("Coral Sands Hotel", "Lagoon Lodge", "Palm Grove Bungalows"), rowTitles(stay.getLocalActivityManager().getCurrentActivity()));

		// "_TRANSPORT" with ltype page opens a listings screen that has no map tab.
		tapRow(top, "Getting Around");
		ActivityLocationsTab pages = follow(top, ActivityLocationsTab.class);
		assertEquals("a tab of pages has no map", asList("Listings"), tabLabels(pages));
	}

	@Test
	public void mobileTabOpensTheThemesItIncludesOrTheOneThatExists() throws Exception
	{
		tapRow(top, "Eat and Play");
		assertEquals(asList("Food and Wine | 6 listings", "Play | 3 listings"), rows(follow(top, ActivityThemesList.class)));

		// "Stay" includes Sleep and a missing theme. Only Sleep exists, so its listings open
		// directly under the tab's title.
		tapRow(top, "Stay");
		ActivityLocationsTab one = follow(top, ActivityLocationsTab.class);
		assertEquals("Stay", one.getIntent().getStringExtra("AbstractTab.title"));
		assertEquals(asList("Coral Sands Hotel", "Lagoon Lodge", "Palm Grove Bungalows"), rowTitles(one.getLocalActivityManager().getCurrentActivity()));

		tapRow(top, "Nothing Here");
		// With none of its included themes present, tapping "Nothing Here" starts no activity.
		assertNull("no theme it includes exists", shadowOf((Activity) top).getNextStartedActivity());
	}
}
