/*
 * Walks from the home's theme tiles into the Food and Wine, Play, Points of Interest and Getting
 * Around screens. It checks each screen's row texts and where a tapped row leads: a listings
 * screen, a web intent, the takeaway screen, the map, a tour or a detail page. Each test starts
 * its own home through HIContentSteps.launch and reaches later screens with follow, so every
 * assertion reads the screen that the previous tap opened.
 */
package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.clients.HIContentSteps.locateUser;
import static com.syvito.StartApp.texts;
import static com.syvito.StartApp.started;
import static com.syvito.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.content.Intent;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The subtheme screens (ActivityHIThemes and its Food, Play and POI forms), tours and takeaway. */
@RunWith(RobolectricTestRunner.class)
public class HIThemesTest
{
	@Test
	public void foodAndWineListsItsSubthemesThenTheSupermarketAndThePizzeria() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiFoodAndWineImageButton.performClick();
		ActivityHIThemesFood food = follow(home, ActivityHIThemesFood.class);
		// The three subthemes come first, then the three entries that are not subthemes.
		assertEquals(Arrays.asList("Restaurants (Food and Wine)", "Bars and Cafes (Food and Wine)", "Takeaway (Food and Wine)",
				"IGA Supermarket", "Pick-up and Delivery", "ORDER from Pizzeria"), texts(food.uiListView));

		tap(food.uiListView, "Bars and Cafes (Food and Wine)");
		assertEquals(Arrays.asList("Lagoon Cafe", "Sunset Bar"), texts(follow(food, ActivityHIListings.class).uiListView));

		tap(food.uiListView, "IGA Supermarket");
		// The supermarket row opens no screen of the app; it starts a view intent for its web
		// page.
		Intent web = started(food);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.island-resort.example/food-and-wine/supermarket-and-groceries", web.getDataString());

		tap(food.uiListView, "ORDER from Pizzeria");
		ActivityHITakeaway takeaway = follow(food, ActivityHITakeaway.class);
		assertEquals("Takeaway (Food and Wine)", takeaway.uiNavTitle.getText().toString());
		// The rows mix the headers Order Online and Menus with the entries under each.
		assertEquals(Arrays.asList("Order Online", "Island Pizzeria: Order Online", "Marina Deli: Order a Picnic Box",
				"Menus", "Island Pizzeria Menu", "Marina Deli Menu"), texts(takeaway.uiListView));
		tap(takeaway.uiListView, "Marina Deli: Order a Picnic Box");
		assertEquals("https://www.resort.example/order/marina-deli", started(takeaway).getDataString());
	}

	@Test
	public void playListsItsSubthemes() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiPlayImageButton.performClick();
		ActivityHIThemesPlay play = follow(home, ActivityHIThemesPlay.class);
		assertEquals(Arrays.asList("Tours and Activities (Play)", "Spa and Wellbeing (Play)"), texts(play.uiListView));
		tap(play.uiListView, "Spa and Wellbeing (Play)");
		assertEquals(Arrays.asList("Island Day Spa"), texts(follow(play, ActivityHIListings.class).uiListView));
	}

	@Test
	public void pointsOfInterestAddWiFiHotspotsInTitleOrderWhichOpenTheMap() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiPointsOfInterestImageButton.performClick();
		ActivityHIThemesPOI poi = follow(home, ActivityHIThemesPOI.class);
		assertEquals(Arrays.asList("Lookouts (Points of Interest)", "Services (Points of Interest)", "WiFi Hotspots"), texts(poi.uiListView));
		tap(poi.uiListView, "WiFi Hotspots");
		ActivityHIMap map = follow(poi, ActivityHIMap.class);
		// One second of main looper time lets the map screen place its markers before they are
		// read.
		ShadowLooper.idleMainLooper(1, SECONDS);
		List<String> hotspots = new ArrayList<String>();
		// Only tagged markers are collected, so untagged ones on the same map stay out of the
		// compared list.
		for (Marker marker : map.uiGoogleMap.getMarkers()) if (marker.getTag() != null) hotspots.add(marker.getTitle());
		assertEquals(Arrays.asList("Marina Village WiFi", "Resort Centre WiFi", "Airport Terminal WiFi"), hotspots);
	}

	@Test
	public void aTourListsItsStopsWithTheClosestOnTopOnceTheUserIsLocated() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiGettingAroundImageButton.performClick();
		ActivityHIMain gettingAround = follow(home, ActivityHIMain.class);
		tap(gettingAround.uiListView, "Self Guided Tours");
		ActivityHIThemes tours = follow(gettingAround, ActivityHIThemes.class);
		assertEquals(Arrays.asList("Resort Walk (Self Guided Tours)", "Marina Walk (Self Guided Tours)"), texts(tours.uiListView));
		tap(tours.uiListView, "Resort Walk (Self Guided Tours)");
		ActivityHITours walk = follow(tours, ActivityHITours.class);
		// Before the user is located, the tour lists only its stops, with no headers or distances.
		assertEquals(Arrays.asList("Catseye Beach", "Resort Gardens"), texts(walk.uiListView));

		// by the gardens, about 200 m from the beach
		locateUser(-20.3546, 148.9576);
		// With the user at the gardens, a Closest Stop section shows Resort Gardens at 0.0km. The
		// Stops section then lists every stop with its distance, and the beach is 0.2km away.
		assertEquals(Arrays.asList("Closest Stop", "Resort Gardens", "0.0km", "Stops", "Catseye Beach", "0.2km", "Resort Gardens", "0.0km"),
				texts(walk.uiListView));
		tap(walk.uiListView, "Catseye Beach");
		// Tapping a stop opens its detail page with that stop's listing guid.
		assertEquals("l-tour-beach", follow(walk, ActivityHIDetail.class).guid);
	}
}
