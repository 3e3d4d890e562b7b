package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.clients.HIContentSteps.click;
import static com.syvito.clients.HIContentSteps.locateUser;
import static com.syvito.StartApp.texts;
import static com.syvito.StartApp.started;
import static com.syvito.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.android.gms.maps.model.Marker;
import com.syvito.StartApp;
import com.syvito.common.PostHelper;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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
		assertEquals(Arrays.asList("Restaurants (Food and Wine)", "Bars and Cafes (Food and Wine)", "Takeaway (Food and Wine)",
				"IGA Supermarket", "Pick-up and Delivery", "ORDER from Pizzeria"), texts(food.uiListView));

		tap(food.uiListView, "Bars and Cafes (Food and Wine)");
		assertEquals(Arrays.asList("Lagoon Cafe", "Sunset Bar"), texts(follow(food, ActivityHIListings.class).uiListView));

		tap(food.uiListView, "IGA Supermarket");
		Intent web = started(food);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.island-resort.example/food-and-wine/supermarket-and-groceries", web.getDataString());

		tap(food.uiListView, "ORDER from Pizzeria");
		ActivityHITakeaway takeaway = follow(food, ActivityHITakeaway.class);
		assertEquals("Takeaway (Food and Wine)", takeaway.uiNavTitle.getText().toString());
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
		ShadowLooper.idleMainLooper(1, SECONDS);
		List<String> hotspots = new ArrayList<String>();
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
		assertEquals(Arrays.asList("Catseye Beach", "Resort Gardens"), texts(walk.uiListView));

		// by the gardens, about 200 m from the beach
		locateUser(-20.3546, 148.9576);
		assertEquals(Arrays.asList("Closest Stop", "Resort Gardens", "0.0km", "Stops", "Catseye Beach", "0.2km", "Resort Gardens", "0.0km"),
				texts(walk.uiListView));
		tap(walk.uiListView, "Catseye Beach");
		assertEquals("l-tour-beach", follow(walk, ActivityHIDetail.class).guid);
	}

	static final String STOP_AUDIO = "http://audio.resort.example/tours/resort-1.mp3";

	/**
	 * The app's first start on a device with room for the tours' audio, on WiFi or not. As on a
	 * device, the home is up when the data becomes ready; here the loading outruns the home's
	 * creation (and later tests of this JVM load nothing), and an earlier test of this JVM collected
	 * the URLs into its own files folder.
	 */
	static ActivityHIHome2019 launchOnADevice(boolean _wifi) throws Exception
	{
		ReflectionHelpers.setStaticField(HIDownloadProvider.class, "instance", null);
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = _wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				_wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
		ActivityHIHome2019 home = HIContentSteps.launch();
		PostHelper.post(home, PostHelper.NOTIFICATION_DATABASE_READY);
		StartApp.settle();
		return home;
	}

	/** From the home, the first stop of the Resort Walk, as a user taps through. */
	static ActivityHIDetail openFirstResortWalkStop(ActivityHIHome2019 _home) throws Exception
	{
		_home.uiGettingAroundImageButton.performClick();
		ActivityHIMain gettingAround = follow(_home, ActivityHIMain.class);
		tap(gettingAround.uiListView, "Self Guided Tours");
		ActivityHIThemes tours = follow(gettingAround, ActivityHIThemes.class);
		tap(tours.uiListView, "Resort Walk (Self Guided Tours)");
		ActivityHITours walk = follow(tours, ActivityHITours.class);
		tap(walk.uiListView, "Catseye Beach");
		return follow(walk, ActivityHIDetail.class);
	}

	/** Taps the stop's audio link twice: what the player plays, and its state after each tap. */
	static List<Object> playAndStop(ActivityHIDetail _stop) throws Exception
	{
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		assertTrue(click(_stop.uiWebView, STOP_AUDIO));
		StartApp.settle();
		ShadowMediaPlayer.State playing = shadowOf(players.get(0)).getState();
		assertTrue(click(_stop.uiWebView, STOP_AUDIO));
		StartApp.settle();
		return Arrays.asList(shadowOf(players.get(0)).getDataSource(), playing, shadowOf(players.get(0)).getState());
	}

	@Test
	public void onWiFiTheToursAudioIsDownloadedAtStartAndAStopPlaysItsCopy() throws Exception
	{
		ActivityHIHome2019 home = launchOnADevice(true);

		HIDownloadProvider audio = HIDownloadProvider.instance();
		assertEquals(4, audio.available());
		assertEquals(4, audio.downloaded());
		String copy = audio.fileURLForAudioURL(STOP_AUDIO);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/audio/tours/resort-1.mp3")), Files.readAllBytes(Paths.get(URI.create(copy))));
		assertEquals(Arrays.asList(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(copy)),
				ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.END), playAndStop(openFirstResortWalkStop(home)));
	}

	@Test
	public void offWiFiTheToursAudioWaitsAndAStopStillPlaysItsStream() throws Exception
	{
		ActivityHIHome2019 home = launchOnADevice(false);

		assertEquals(4, HIDownloadProvider.instance().available());
		assertEquals(0, HIDownloadProvider.instance().downloaded());
		// the player's task runs on AsyncTask's serial queue, which the waiting downloads leave free
		assertEquals(Arrays.asList(DataSource.toDataSource(STOP_AUDIO), ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.END),
				playAndStop(openFirstResortWalkStop(home)));
	}
}
