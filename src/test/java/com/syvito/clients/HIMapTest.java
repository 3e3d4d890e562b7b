package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.clients.HIContentSteps.locateUser;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.maps.model.Marker;
import com.syvito.StartApp;
import com.syvito.android.DAB;
import com.syvito.common.LocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** ActivityHIMap: the island's listings by filter, the user's position, a marker's listing. */
@RunWith(RobolectricTestRunner.class)
public class HIMapTest
{
	/**
	 * Returns the titles in the map's marker order, which the assertions compare exactly.
	 */
	static List<String> titles(ActivityHIMap _map)
	{
		List<String> titles = new ArrayList<String>();
		for (Marker marker : _map.uiGoogleMap.getMarkers()) titles.add(marker.getTitle());
		return titles;
	}

	/**
	 * The first marker with that title, or an AssertionError naming the missing title.
	 */
	static Marker marker(ActivityHIMap _map, String _title)
	{
		for (Marker marker : _map.uiGoogleMap.getMarkers()) if (_title.equals(marker.getTitle())) return marker;
		throw new AssertionError("no marker " + _title);
	}

	static ActivityHIMap openMap() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiWhereAmIImageButton.performClick();
		ActivityHIMap map = follow(home, ActivityHIMap.class);
		// Markers appear only once the main looper has run, so the map is idled before it is
		// returned.
		ShadowLooper.idleMainLooper(1, SECONDS);
		return map;
	}

	@Test
	public void theMapShowsTheListingsOfEachFilterAndTheUserAndOpensAMarkersListing() throws Exception
	{
		ActivityHIMap map = openMap();
		// All: Play, Sleep, Food and Wine, Points of Interest; pages without a position have no marker
		assertTrue(map.uiAllImageButton.isSelected());
		assertEquals(Arrays.asList("Reef Day Cruise", "Kayak Hire", "Island Day Spa", "Coral Sands Hotel", "Palm Grove Bungalows",
				"Lagoon Lodge", "Anchor Bistro", "Harbourside Grill", "Lagoon Cafe", "Sunset Bar", "Island Pizzeria",
				"Marina Deli and Bakery", "Medical Centre", "Post Office", "Summit Lookout", "Hilltop Lookout"), titles(map));

		// Only one filter button is selected at a time; choosing Sleep deselects All.
		map.uiSleepImageButton.performClick();
		assertEquals(Arrays.asList("Coral Sands Hotel", "Palm Grove Bungalows", "Lagoon Lodge"), titles(map));
		assertTrue(map.uiSleepImageButton.isSelected());
		assertFalse(map.uiAllImageButton.isSelected());
		map.uiServicesImageButton.performClick();
		assertEquals(Arrays.asList("Medical Centre", "Post Office"), titles(map));
		map.uiTransportImageButton.performClick();
		// The Transport filter shows 12 markers; only four are checked by name.
		assertEquals(12, titles(map).size());
		assertTrue(titles(map).containsAll(Arrays.asList("Marina Ferry Terminal", "Airport Stop", "Buggy Hire", "Resort Link")));

		// Setting a position adds a "You are here" marker at exactly those coordinates.
		locateUser(-20.3540, 148.9560);
		Marker you = marker(map, "You are here");
		assertEquals(-20.3540, you.getPosition().latitude, 1e-9);
		assertEquals(148.9560, you.getPosition().longitude, 1e-9);
		// Compares the newest dialog before and after the click to show that the user's own marker
		// opens nothing.
		Dialog before = ShadowDialog.getLatestDialog();
		map.uiGoogleMap.performMarkerClick(you);
		assertEquals("no dialog for the user's own marker", before, ShadowDialog.getLatestDialog());

		map.uiGoogleMap.performMarkerClick(marker(map, "Buggy Hire"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Buggy Hire", shadowOf(dialog).getTitle().toString());
		assertEquals("Golf buggies by the hour or day", shadowOf(dialog).getMessage().toString());
		assertEquals("Find out more", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The detail screen starts only after settling, so follow can find it.
		StartApp.settle();
		assertEquals("l-buggy-hire", follow(map, ActivityHIDetail.class).guid);
	}

	@Test
	public void listingsOutsideTheIslandsAreaGetNoMarker() throws Exception
	{
		HIContentSteps.launch();
		LocationManager.instance().addOrUpdateLocation(new JSONObject(
				"{\"guid\":\"l-mainland-motel\",\"title\":\"Mainland Motel\",\"themes\":[\"t-sleep\"],\"lat\":-21.15,\"lon\":149.18}"));
		// The new listing is picked up only after the database is reloaded and StartApp.settle has
		// run.
		DAB.instance.reloadDatabase();
		StartApp.settle();
		// The listing is now the theme's fourth, so its absence from the Sleep filter below comes
		// from its position, not its theme.
		assertEquals("Mainland Motel", HIHelper.getLocationsForTheme(HIHelper.getThemeByTitle("Sleep")).get(3).getTitle());
		ActivityHIMap map = openMap();
		map.uiSleepImageButton.performClick();
		assertEquals(Arrays.asList("Coral Sands Hotel", "Palm Grove Bungalows", "Lagoon Lodge"), titles(map));
	}
}
