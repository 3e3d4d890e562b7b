package com.syvito.clients;

import static com.syvito.clients.HIHomeNavigation.next;
import static com.syvito.clients.HIHomeNavigation.outside;
import static com.syvito.clients.HIHomeNavigation.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import com.syvito.StartApp;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each of the 13 home tiles reaches its screen, with its content, or its outside intent. */
@RunWith(RobolectricTestRunner.class)
public class HIHomeTilesTest
{
	ActivityHIHome2019 home;

	@Before
	public void launch() throws Exception
	{
		home = (ActivityHIHome2019) StartApp.launch();
	}

	<T extends Activity> T click(ImageButton _tile, Class<T> _screen) throws Exception
	{
		_tile.performClick();
		return next(home, _screen);
	}

	void assertShows(Activity _screen, String... _texts)
	{
		List<String> shown = texts(_screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(_texts)));
	}

	@Test
	public void foodAndWineShowsItsSubthemesAndOrdering() throws Exception
	{
		assertShows(click(home.uiFoodAndWineImageButton, ActivityHIThemesFood.class), "Food and Wine", "Restaurants (Food and Wine)", "ORDER from Pizzeria");
	}

	@Test
	public void playShowsItsSubthemes() throws Exception
	{
		assertShows(click(home.uiPlayImageButton, ActivityHIThemesPlay.class), "Play", "Tours and Activities (Play)");
	}

	@Test
	public void whatsOnShowsTheEvents() throws Exception
	{
		ActivityHIWhatsOn whatsOn = click(home.uiWhatsOnImageButton, ActivityHIWhatsOn.class);
		assertShows(whatsOn, "What's On");
		assertTrue(whatsOn.uiListView.getAdapter().getCount() > 0);
	}

	@Test
	public void whereAmIShowsTheMapWithMarkers() throws Exception
	{
		ActivityHIMap map = click(home.uiWhereAmIImageButton, ActivityHIMap.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));	// "All" is clicked once laid out
		assertShows(map, "All", "Transport");
		assertTrue(map.uiGoogleMap.getMarkers().size() > 0);
	}

	@Test
	public void covidShowsTheAnnouncements() throws Exception
	{
		ActivityHIAnnouncements announcements = click(home.uiCOVIDImageButton, ActivityHIAnnouncements.class);
		assertShows(announcements, "Announcements");
		assertTrue(announcements.uiListView.getAdapter().getCount() > 0);
	}

	@Test
	public void busShowsTheShuttleTimetable() throws Exception
	{
		ActivityHIBus bus = click(home.uiBusImageButton, ActivityHIBus.class);
		assertShows(bus, "Bus Schedule");
		assertTrue(bus.uiListView.getAdapter().getCount() > 0);
	}

	@Test
	public void stayListsTheHotels() throws Exception
	{
		assertShows(click(home.uiStayImageButton, ActivityHIListings.class), "Sleep", "Coral Sands Hotel");
	}

	@Test
	public void pointsOfInterestShowsItsSubthemesAndWiFi() throws Exception
	{
		assertShows(click(home.uiPointsOfInterestImageButton, ActivityHIThemesPOI.class), "Points of Interest", "Lookouts (Points of Interest)", "WiFi Hotspots");
	}

	@Test
	public void socialMediaLoadsItsPage() throws Exception
	{
		ActivityHIWeb web = click(home.uiSocialMediaImageButton, ActivityHIWeb.class);
		assertShows(web, "Social Media");
		assertEquals("http://resort2015.vendor.example/social_media", shadowOf(web.uiWebView).getLastLoadedUrl());
	}

	@Test
	public void gettingAroundListsTheTransportEntries() throws Exception
	{
		assertShows(click(home.uiGettingAroundImageButton, ActivityHIMain.class), "Getting Around", "Island Shuttle Timetable", "Ferry Timetable");
	}

	@Test
	public void weatherLoadsThePageInTheAppLanguage() throws Exception
	{
		ActivityHIWeb web = click(home.uiWeatherImageButton, ActivityHIWeb.class);
		assertShows(web, "Weather");
		assertEquals("http://resort2014.vendor.example/en/weather/", shadowOf(web.uiWebView).getLastLoadedUrl());
	}

	@Test
	public void audioToursOpenTheBushwalkingPageOutside() throws Exception
	{
		home.uiAudioToursImageButton.performClick();
		Intent intent = outside(home);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.resort.example/nature-and-wildlife/bushwalking", intent.getDataString());
	}

	@Test
	public void experience360OpensYouTubeOrSaysItIsRequired() throws Exception
	{
		home.uiVirtualRealityImageButton.performClick();
		Intent intent = outside(home);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("vnd.youtube:lTA9cLJ0J9U", intent.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.uiVirtualRealityImageButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("YouTube Required", shadowOf(dialog).getTitle().toString());
	}
}
