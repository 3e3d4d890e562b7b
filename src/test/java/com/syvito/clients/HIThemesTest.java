package com.syvito.clients;

import static com.syvito.clients.HIContentSteps.follow;
import static com.syvito.clients.HIContentSteps.locateUser;
import static com.syvito.clients.HIContentSteps.rows;
import static com.syvito.clients.HIContentSteps.started;
import static com.syvito.clients.HIContentSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.syvito.StartApp;
import com.syvito.android.DAB;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The subtheme screens (ActivityHIThemes and its Food, Play and POI forms), tours and takeaway. */
@RunWith(RobolectricTestRunner.class)
public class HIThemesTest
{
	@Test
	public void foodAndWineListsItsSubthemesThenTheSupermarketAndThePizzeria() throws Exception
	{
		ActivityHIHome2019 home = (ActivityHIHome2019) StartApp.launch();
		home.uiFoodAndWineImageButton.performClick();
		ActivityHIThemesFood food = follow(home, ActivityHIThemesFood.class);
		assertEquals(Arrays.asList("Restaurants (Food and Wine)", "Bars and Cafes (Food and Wine)", "Takeaway (Food and Wine)",
				"IGA Supermarket", "Pick-up and Delivery", "ORDER from Pizzeria"), rows(food.uiListView));

		tap(food.uiListView, "Bars and Cafes (Food and Wine)");
		assertEquals(Arrays.asList("Lagoon Cafe", "Sunset Bar"), rows(follow(food, ActivityHIListings.class).uiListView));

		tap(food.uiListView, "IGA Supermarket");
		Intent web = started(food);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.island-resort.example/food-and-wine/supermarket-and-groceries", web.getDataString());

		tap(food.uiListView, "ORDER from Pizzeria");
		ActivityHITakeaway takeaway = follow(food, ActivityHITakeaway.class);
		assertEquals("Takeaway (Food and Wine)", takeaway.uiNavTitle.getText().toString());
	}

	@Test
	public void playListsItsSubthemes() throws Exception
	{
		ActivityHIHome2019 home = (ActivityHIHome2019) StartApp.launch();
		home.uiPlayImageButton.performClick();
		ActivityHIThemesPlay play = follow(home, ActivityHIThemesPlay.class);
		assertEquals(Arrays.asList("Tours and Activities (Play)", "Spa and Wellbeing (Play)"), rows(play.uiListView));
		tap(play.uiListView, "Spa and Wellbeing (Play)");
		assertEquals(Arrays.asList("Island Day Spa"), rows(follow(play, ActivityHIListings.class).uiListView));
	}

	@Test
	public void pointsOfInterestAddWiFiHotspotsInTitleOrderWhichOpenTheMap() throws Exception
	{
		ActivityHIHome2019 home = (ActivityHIHome2019) StartApp.launch();
		home.uiPointsOfInterestImageButton.performClick();
		ActivityHIThemesPOI poi = follow(home, ActivityHIThemesPOI.class);
		assertEquals(Arrays.asList("Lookouts (Points of Interest)", "Services (Points of Interest)", "WiFi Hotspots"), rows(poi.uiListView));
		tap(poi.uiListView, "WiFi Hotspots");
		ActivityHIMap map = follow(poi, ActivityHIMap.class);
		assertEquals("WiFi", map.getIntent().getStringExtra("IKEY_THEME_TITLE"));
		assertFalse(map.isFinishing());
	}

	@Test
	public void aTourListsItsStopsWithTheClosestOnTopOnceTheUserIsLocated() throws Exception
	{
		ActivityHIHome2019 home = (ActivityHIHome2019) StartApp.launch();
		home.uiGettingAroundImageButton.performClick();
		ActivityHIMain gettingAround = follow(home, ActivityHIMain.class);
		tap(gettingAround.uiListView, "Self Guided Tours");
		ActivityHIThemes tours = follow(gettingAround, ActivityHIThemes.class);
		assertEquals(Arrays.asList("Resort Walk (Self Guided Tours)", "Marina Walk (Self Guided Tours)"), rows(tours.uiListView));
		tap(tours.uiListView, "Resort Walk (Self Guided Tours)");
		ActivityHITours walk = follow(tours, ActivityHITours.class);
		assertEquals(Arrays.asList("Catseye Beach", "Resort Gardens"), rows(walk.uiListView));

		// by the gardens, about 200 m from the beach
		locateUser(walk, -20.3546, 148.9576);
		assertEquals(Arrays.asList("Closest Stop", "Resort Gardens", "0.0km", "Stops", "Catseye Beach", "0.2km", "Resort Gardens", "0.0km"),
				rows(walk.uiListView));
		tap(walk.uiListView, "Catseye Beach");
		assertEquals("l-tour-beach", follow(walk, ActivityHIDetail.class).guid);
	}

	@Test
	public void takeawayListsTheOrderingEntriesOfTheLanguageWhichOpenOutside() throws Exception
	{
		ActivityHIHome2019 home = (ActivityHIHome2019) StartApp.launch();
		File data = new File(DAB.instance.getOriginalDir(), DAB.instance.getPackageVersionCode() + "/bundle/D/norvetro2015/l/data/takeaway.json");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), ("[{\"title\":\"Pizzeria online\",\"url\":\"https://order.example/pizza\",\"_sectionHeader\":\"Order\"},"
				+ "{\"title\":\"ピザ\",\"url\":\"https://order.example/jp\",\"locale\":\"jp\"},"
				+ "{\"title\":\"Deli delivery\",\"url\":\"https://order.example/deli\",\"locale\":\"en\"}]").getBytes("UTF-8"));
		HIHelper.goPizza(home);
		ActivityHITakeaway takeaway = follow(home, ActivityHITakeaway.class);
		assertEquals(Arrays.asList("Order", "Pizzeria online", "Deli delivery"), rows(takeaway.uiListView));
		tap(takeaway.uiListView, "Deli delivery");
		assertEquals("https://order.example/deli", started(takeaway).getDataString());
	}
}
