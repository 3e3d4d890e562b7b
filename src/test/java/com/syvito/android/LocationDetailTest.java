/*
 * Checks a listing's screen on a generic destination: which tabs it shows for a given listing,
 * what its About, Details, Photos and Map tabs render, and what its options menu items do. open()
 * reaches a listing from the home by walking the Things to Do theme lists, and every test starts
 * from there. The menu helpers fill a RoboMenu through the activity's own onCreateOptionsMenu and
 * select items by title, settling the app after each choice. Tests that write a bundle template or
 * set the user's position undo that in a finally block. The favourites, nearby and set-location
 * tests finish on the home's Favorites or What's Nearby lists.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.syvito.StartApp;
import com.syvito.common.LL;
import com.syvito.common.LocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** A listing's screen on a generic destination: its About, Details, Photos and Map tabs and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailTest
{
	/**
	 * The home's three rows. The Favorites and What's Nearby rows are where the menu tests check
	 * their results.
	 */
	static final String TABS = "[{\"id\":\"ThemesListingTab\",\"title\":\"Things to Do\"},"
		+ "{\"id\":\"NearbyLocationTab\",\"title\":\"What's Nearby\"},"
		+ "{\"id\":\"FavoritesLocationTab\",\"title\":\"Favorites\"}]";

	/**
	 * The home, kept so the menu tests can come back to it after the listing's screen finishes.
	 */
	ActivityTopList top;

	@Before
	public void startHome() throws Exception
	{
		// Installs the config and opens the home before each test.
		top = GenericHost.start(TABS, "");
	}

	/** The listing's screen, reached from the home through its themes (the last one lists it). */
	ActivityLocationTab open(String... themesThenListing) throws Exception
	{
		tapRow(top, "Things to Do");
		Activity screen = follow(top, ActivityThemesList.class);
		// All names but the last are walked here. Example: open("Food and Wine", "Restaurants
		// (Food and Wine)", "Anchor Bistro") runs with i = 0 and i = 1. At 0, 0 < 1, so "Food and
		// Wine" leads to another theme list. At 1, 1 < 1 is false, so the restaurants row leads to
		// a locations tab screen, whose current tab holds the listings. With two names, ("Sleep",
		// "Coral Sands Hotel"), only i = 0 runs, and 0 < 0 is false, so "Sleep" goes straight to
		// the listings.
		for (int i = 0; i < themesThenListing.length - 1; i++)
		{
			tapRow(screen, themesThenListing[i]);
			screen = i < themesThenListing.length - 2 ? follow(screen, ActivityThemesList.class)
				: follow(screen, ActivityLocationsTab.class).getLocalActivityManager().getCurrentActivity();
		}
		tapRow(screen, themesThenListing[themesThenListing.length - 1]);
		// The final name is tapped on the listing list, which opens the listing's own tab screen.
		return follow(screen, ActivityLocationTab.class);
	}

	@Test
	public void aboutTabRendersTheBundlesTemplateWithTheListing() throws Exception
	{
		// The About tab renders through this template file when it exists, so it is written before
		// open().
		File template = GenericHost.bundleFile("l/data/content.html.djolt");
		Files.writeString(template.toPath(), "<h1>{{ item.title }}</h1><p>{{ addressLong }}</p>"
			+ "{% if item.phone %}<p>Call {{ item.phone }}</p>{% endif %}{{ item.content|safe }}");
		try
		{
			ActivityLocationTab bistro = open("Food and Wine", "Restaurants (Food and Wine)", "Anchor Bistro");
			// The bistro has no photos, so it shows no Photos tab; compare the spa once its photos
			// are marked.
			assertEquals(asList("About", "Details", "Map"), tabLabels(bistro));
			WebView about = bistro.getLocalActivityManager().getCurrentActivity().findViewById(R.id.webview);
			// The expected text shows item.title, then addressLong as one line with a comma, then
			// the phone because the if test holds, then the content, which the safe filter leaves
			// as markup; trim ignores surrounding whitespace.
			assertEquals("<h1>Anchor Bistro</h1><p>1 Front Street, Marina Village</p><p>Call +61 7 5555 0101</p>"
				+ "<p>Fresh local seafood, steaks and salads, with tables on the boardwalk.</p>", shadowOf(about).getLastLoadData().data.trim());
		}
		finally
		{
			// Removed even when an assertion fails.
			template.delete();
		}
	}

	@Test
	public void aboutTabWithoutATemplateShowsTheListingsContent() throws Exception
	{
		ActivityLocationTab bistro = open("Food and Wine", "Restaurants (Food and Wine)", "Anchor Bistro");
		WebView about = bistro.getLocalActivityManager().getCurrentActivity().findViewById(R.id.webview);
		String page = shadowOf(about).getLastLoadData().data;
		// Without a template, the page is a built-in layout: the title in h1, the address in a div
		// of class address, then the content. contains is used because the page has more around
		// it.
		assertTrue(page, page.contains("<h1>Anchor Bistro</h1><div class='address'>1 Front Street, Marina Village</div>"
			+ "<p>Fresh local seafood, steaks and salads, with tables on the boardwalk.</p>"));
	}

	@Test
	public void detailsTabListsAddressPhoneAndLinks() throws Exception
	{
		ActivityLocationTab bistro = open("Food and Wine", "Restaurants (Food and Wine)", "Anchor Bistro");
		// Tabs are chosen by tag ("tab_attr", "tab_photos", "tab_map"); showTab settles the app
		// and returns the tab's activity.
		Activity details = showTab(bistro, "tab_attr");
		assertEquals("Anchor Bistro", ((TextView) details.findViewById(R.id.title)).getText().toString());
		// Here the address keeps its two lines, while About joins them with a comma. Each section
		// is a label, its value and blank lines, and the Menu and Booking sections hold the
		// listing's links.
		assertEquals("Address:\n1 Front Street\nMarina Village\n\n\nPhone:\n+61 7 5555 0101\n\n"
			+ "Menu:\nhttps://www.resort.example/menus/anchor-bistro.pdf\n\nBooking:\nhttps://www.resort.example/book/anchor-bistro\n\n",
			((TextView) details.findViewById(R.id.attrTextView)).getText().toString());
	}

	@Test
	public void photosTabShowsTheListingsPhotoPage() throws Exception
	{
		// the updater brings the spa's photos
		JSONObject spa = LocationManager.instance().findLocationWithGUID("l-day-spa").getD();
		// Marks the spa as having photos and stores the changed record.
		LocationManager.instance().addOrUpdateLocation(spa.put("nphotos", true));
		// Reloads and settles before open(), so the screens read the updated record and show a
		// Photos tab.
		DAB.instance.reloadDatabase();
		StartApp.settle();

		ActivityLocationTab detail = open("Play", "Spa and Wellbeing (Play)", "Island Day Spa");
		assertEquals(asList("About", "Details", "Photos", "Map"), tabLabels(detail));
		Activity photos = showTab(detail, "tab_photos");
		// The photo page address is built around the listing's guid, l-day-spa.
		assertEquals("http://demo.cityguide.example/exact-l-day-spa/p.html", shadowOf((WebView) photos.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void mapTabMarksTheListing() throws Exception
	{
		ActivityLocationTab bar = open("Food and Wine", "Bars and Cafes (Food and Wine)", "Sunset Bar");
		ActivityLocationGoogleMap map = (ActivityLocationGoogleMap) showTab(bar, "tab_map");
		Marker marker = map.uiGoogleMap.getMarkers().get(0);
		// Exactly one marker, for the listing alone.
		assertEquals(1, map.uiGoogleMap.getMarkers().size());
		assertEquals("Sunset Bar", marker.getTitle());
		// Coordinates are compared within 1e-4 degrees; the zoom must be exactly 15.
		assertEquals(-20.3552, marker.getPosition().latitude, 1e-4);
		assertEquals(148.9590, marker.getPosition().longitude, 1e-4);
		assertEquals(15f, map.uiGoogleMap.getCamera().zoom, 0f);
	}

	@Test
	public void pageHasNeitherDetailsNorMap() throws Exception
	{
		// This page-type listing shows About only.
		assertEquals(asList("About"), tabLabels(open("Points of Interest", "Services (Points of Interest)", "Emergency Information")));
	}

	static Menu optionsMenu(Activity activity)
	{
		// A fresh RoboMenu is filled by calling the activity's onCreateOptionsMenu directly, so it
		// holds the items as of this call.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static List<String> titles(Menu menu)
	{
		// Titles in menu order, so indexOf gives the position to pass to getItem.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(menu.getItem(i).getTitle().toString());
		return titles;
	}

	static void select(Activity activity, Menu menu, String title) throws Exception
	{
		// A title that is not in the menu gives index -1, and getItem then fails, so the test
		// errors out.
		activity.onOptionsItemSelected(menu.getItem(titles(menu).indexOf(title)));
		StartApp.settle();
	}

	@Test
	public void optionsMenuMailsAndDialsTheListing() throws Exception
	{
		ActivityLocationTab hotel = open("Sleep", "Coral Sands Hotel");
		Menu menu = optionsMenu(hotel);
		// The hotel has no Menu link, so it has no "Go to Menu Page" item, unlike the bistro.
		assertEquals(asList("Go to Booking Page", "E-Mail", "What's Nearby", "Add to Favorites", "Phone"), titles(menu));

		select(hotel, menu, "E-Mail");
		Intent mail = shadowOf((Activity) hotel).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:stay@resort.example", mail.getDataString());
		// The mail's subject is the listing's title.
		assertEquals("Coral Sands Hotel", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		select(hotel, menu, "Phone");
		Intent dial = shadowOf((Activity) hotel).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The listing's phone number, dialled with its spaces removed.
		assertEquals("tel:+61755550201", dial.getDataString());
	}

	@Test
	public void optionsMenuOpensTheListingsPdfInTheViewer() throws Exception
	{
		ActivityLocationTab bistro = open("Food and Wine", "Restaurants (Food and Wine)", "Anchor Bistro");
		Menu menu = optionsMenu(bistro);
		select(bistro, menu, "Go to Menu Page");
		ActivityExternalWeb web = follow(bistro, ActivityExternalWeb.class);
		// The PDF link opens in the app's web screen through a viewer address, with the PDF URL
		// percent-encoded as its url parameter: ":" becomes %3A and "/" becomes %2F.
		assertEquals("http://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fwww.resort.example%2Fmenus%2Fanchor-bistro.pdf",
			shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void optionsMenuAddsAndRemovesAFavourite() throws Exception
	{
		ActivityLocationTab spa = open("Play", "Spa and Wellbeing (Play)", "Island Day Spa");
		select(spa, optionsMenu(spa), "Add to Favorites");
		// Adding a favourite finishes the listing's screen.
		assertTrue(spa.isFinishing());
		StartApp.comeBackTo(top);		// the screens in between close, the home shows the favourites
		// The home has opened its favourites list, which is followed here.
		ActivityLocationsTab favorites = follow(top, ActivityLocationsTab.class);
		assertEquals(asList("Island Day Spa"), rowTitles(favorites.getLocalActivityManager().getCurrentActivity()));

		spa = open("Play", "Spa and Wellbeing (Play)", "Island Day Spa");
		select(spa, optionsMenu(spa), "Remove from Favorites");
		StartApp.comeBackTo(top);
		favorites = follow(top, ActivityLocationsTab.class);
		// With no favourites left, the list shows a single placeholder row.
		assertEquals(asList("No Favorites Added"), rows(favorites.getLocalActivityManager().getCurrentActivity()));
	}

	@Test
	public void whatsNearbyListsTheListingsNearestThisOne() throws Exception
	{
		ActivityLocationTab bar = open("Food and Wine", "Bars and Cafes (Food and Wine)", "Sunset Bar");
		select(bar, optionsMenu(bar), "What's Nearby");
		// What's Nearby also finishes the listing's screen and has the home open its nearby list,
		// centred on this listing.
		assertTrue(bar.isFinishing());
		StartApp.comeBackTo(top);
		ActivityLocationsTab nearby = follow(top, ActivityLocationsTab.class);
		List<String> rows = rows(nearby.getLocalActivityManager().getCurrentActivity());
		assertEquals("the bar itself first, with no distance", "Sunset Bar | Catseye Beach\nCocktails on the beach at sundown", rows.get(0));
		// The next listing carries a distance prefix, which shows as 0.0km here.
		assertTrue(rows.get(1), rows.get(1).startsWith("+ 0.0km | Beach Volleyball | "));
	}

	@Test
	public void setLocationMakesTheListingTheUsersPosition() throws Exception
	{
		LL.setUserLocation(new LL(-20.3650, 148.9700));		// a position the user had, with no GPS
		try
		{
			ActivityLocationTab hotel = open("Sleep", "Coral Sands Hotel");
			select(hotel, optionsMenu(hotel), "Set Location");
			// Set Location starts no activity.
			assertNull("nothing dialled", shadowOf((Activity) hotel).getNextStartedActivity());

			// The nearby list is now centred on the hotel.
			tapRow(top, "What's Nearby");
			ActivityLocationsTab nearby = follow(top, ActivityLocationsTab.class);
			assertEquals("nearest, at no distance", "Coral Sands Hotel | Catseye Beach\nBeachfront rooms and suites",
				rows(nearby.getLocalActivityManager().getCurrentActivity()).get(0));
		}
		finally
		{
			// Clears the position set at the start so that later tests do not see it.
			LL.setUserLocation(null);
		}
	}
}
