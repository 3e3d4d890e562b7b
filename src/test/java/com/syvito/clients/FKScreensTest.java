/*
 * Tests the floridakeys screens reached from the home tiles. start() feeds themes and listings
 * through the app's update path, reloads the database, then builds the home. The fixture decides
 * each outcome: two news listings dated May 1 and May 2, a Things to See and Do theme whose Key
 * West listings span two subthemes while Marathon's span one, and a driving-tour theme with a
 * single listing. The follow helpers build whatever activity the previous screen started, so
 * chains such as home, news, detail are walked one screen at a time.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.syvito.StartApp;
import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsGoogleMap;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.ActivityThemesList;
import com.syvito.android.App;
import com.syvito.android.GenericHost;
import com.syvito.android.R;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsonx.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The Florida Keys screens reached from the home tiles: news and its detail, regions, tours, social media. */
@RunWith(RobolectricTestRunner.class)
public class FKScreensTest
{
	/**
	 * Built only after the fixture data is reloaded, so its tiles and the screens behind them see
	 * the themes and listings.
	 */
	ActivityFKHome home;

	@Before
	public void start() throws Exception
	{
		// Only news, tours, social and regions have entries here; the region entry names its theme
		// by title, and tests that need other tabs add entries to the live config.
		StartApp.createWithConfig("{\"destinationID\":\"floridakeys\",\"app_tabs\":["
			+ "{\"id\":\"FKNewsTab\",\"title\":\"News\"},{\"id\":\"FKToursTab\",\"title\":\"Driving Tours\"},"
			+ "{\"id\":\"FKSocialMediaTab\",\"title\":\"Let's Get Social\"},"
			+ "{\"id\":\"FKRegionTab\",\"title\":\"Which Key is for me?\",\"theme\":\"Things to See and Do\"}]}");
		ClientData.theme("news", "News", "");
		// The parent lists both subthemes and each subtheme names the parent back through
		// supertheme.
		ClientData.theme("todo", "Things to See and Do", ",\"subthemes\":[\"beach\",\"museum\"]");
		ClientData.theme("beach", "Beaches", ",\"supertheme\":\"todo\"");
		ClientData.theme("museum", "Museums", ",\"supertheme\":\"todo\"");
		// Key West and Marathon are plain themes; l1 and l2 put two subthemes under Key West,
		// while l3 puts only one under Marathon.
		ClientData.theme("kw", "Key West", "");
		ClientData.theme("mar", "Marathon", "");
		ClientData.theme("north", "Northbound (Driving Tours)", "");
		// n1 carries every field the detail's buttons and map read: image, phone, mail, site, one
		// photo and the position from ClientData.AT.
		ClientData.listing("n1", "Bridge reopens", "news", ",\"event_start\":\"2031-05-02\",\"event_end\":\"2031-05-02\",\"content\":\"<p>Open again</p>\","
			+ "\"bimage\":\"bridge.jpg\",\"phone\":\"+1 (305) 555-0100\",\"email\":\"info@keys.example\",\"url\":\"http://keys.example/\",\"nphotos\":1" + ClientData.AT);
		// n2 starts a day earlier and has ltype page, so it sorts first in the news list and its
		// detail hides the map and the icons.
		ClientData.listing("n2", "Reef cleanup", "news", ",\"event_start\":\"2031-05-01\",\"event_end\":\"2031-05-01\",\"ltype\":\"page\"");
		ClientData.listing("l1", "Smathers Beach", "todo,beach,kw", "");
		ClientData.listing("l2", "Shipwreck Museum", "todo,museum,kw", "");
		ClientData.listing("l3", "Sombrero Beach", "todo,beach,mar", "");
		ClientData.listing("l4", "Seven Mile Bridge", "north", "");
		// The screens read what this reload loads, so it must run before the home is built.
		ClientData.reload();
		home = Robolectric.buildActivity(ActivityFKHome.class, new Intent()).setup().get();
		StartApp.settle();
	}

	/** Clicks a button and builds the screen it starts. */
	static <T extends Activity> T follow(Activity _from, ImageButton _button, Class<T> _screen) throws Exception
	{
		_button.performClick();
		return follow(_from, _screen);
	}

	/**
	 * The overload for screens reached without a button click, such as after a list row tap.
	 */
	static <T extends Activity> T follow(Activity _from, Class<T> _screen) throws Exception
	{
		return StartApp.follow(_from, _screen);
	}

	@Test
	public void newsListsTheNewsThemeByStartAndOpensTheDetail() throws Exception
	{
		ActivityFKNews news = follow(home, home.uiNews, ActivityFKNews.class);
		// Rows are ordered by event start, so Reef cleanup (May 1) comes before Bridge reopens
		// (May 2), each title followed by its formatted date.
		assertEquals(Arrays.asList("Reef cleanup", "May 1, 2031", "Bridge reopens", "May 2, 2031"), StartApp.visibleTexts(news.list));

		// Position 1 is Bridge reopens, the listing with a position, an image and contact fields.
		news.list.performItemClick(null, 1, 1);
		ActivityFKDetail detail = follow(news, ActivityFKDetail.class);
		// The detail renders its HTML through loadDataWithBaseURL; the shadow keeps the last data
		// passed, so the page text can be checked.
		String html = shadowOf(detail.uiWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<img src='bridge.jpg'"));
		assertTrue(html.contains("<h1>Bridge reopens</h1>"));
		assertTrue(html.contains("<p>Open again</p>"));
		assertEquals("Bridge reopens", detail.uiGoogleMap.getMarkers().get(0).getTitle());
		// One marker is placed at the listing's position, with the camera at zoom 15.
		assertEquals(15f, detail.uiGoogleMap.getCamera().zoom, 0);
		assertTrue(detail.uiIconsRow.isShown());
	}

	@Test
	public void detailButtonsDialMailOpenTheSiteKeepFavouritesAndShowPhotos() throws Exception
	{
		ActivityFKDetail detail = openBridgeDetail();
		detail.uiPhoneImageButton.performClick();
		// The number is dialled with its spaces, brackets and dash removed: +1 (305) 555-0100
		// becomes tel:+13055550100.
		assertEquals("tel:+13055550100", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.uiMailImageButton.performClick();
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals("mailto:info@keys.example", mail.getDataString());
		assertEquals("Bridge reopens", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		detail.uiWebImageButton.performClick();
		assertEquals("com.syvito.android.ActivityExternalWeb", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The trip button adds the listing to favourites and confirms it with a toast.
		detail.uiTripImageButton.performClick();
		assertTrue(detail.location.isFavorite());
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		detail.uiPhotoImageButton.performClick();
		assertEquals("com.syvito.android.ActivityLocationPhotos", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailLinksDialOpenOutsideOrLoadInPlace() throws Exception
	{
		WebView page = openBridgeDetail().uiWebView;
		WebViewClient links = shadowOf(page).getWebViewClient();
		// A tel: link is taken over and dialled, with the dash stripped from 305-555-0101.
		assertTrue(links.shouldOverrideUrlLoading(page, "tel:305-555-0101"));
		assertEquals("tel:3055550101", shadowOf((Activity) page.getContext()).getNextStartedActivity().getDataString());
		// An http link to another page is taken over and opened outside the app with ACTION_VIEW.
		assertTrue(links.shouldOverrideUrlLoading(page, "http://keys.example/more"));
		Intent outside = shadowOf((Activity) page.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://keys.example/more", outside.getDataString());
		// A file link is left for the WebView to load in place, so shouldOverrideUrlLoading
		// returns false.
		assertFalse(links.shouldOverrideUrlLoading(page, "file:///bundle/l/media/map.html"));
	}

	@Test
	public void audioLinksPlayPauseAndPlayTheNextClipAfterOneEnds() throws Exception
	{
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the detail creates, in creation order, so get(0) is the first
		// clip's player and get(1) the second's.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Each source reports a 1000 ms duration and no preparation delay, so a clip ends after
		// one second of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		WebView page = openBridgeDetail().uiWebView;
		WebViewClient links = shadowOf(page).getWebViewClient();

		// The first tap on a clip starts it; settle lets the player prepare and begin.
		assertTrue(links.shouldOverrideUrlLoading(page, "http://keys.example/a.mp3"));
		StartApp.settle();
		assertTrue(players.get(0).isPlaying());
		// A second tap on the playing clip pauses it.
		links.shouldOverrideUrlLoading(page, "http://keys.example/a.mp3");
		assertFalse(players.get(0).isPlaying());
		links.shouldOverrideUrlLoading(page, "http://keys.example/a.mp3");
		// A third tap resumes it, and two seconds of looper time carry it past its one-second end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Once the first clip has ended, a tap on another clip creates a new player, announced by
		// a toast.
		links.shouldOverrideUrlLoading(page, "http://keys.example/b.m4a");
		StartApp.settle();
		assertEquals("Your audio will begin shortly...", ShadowToast.getTextOfLatestToast());
		assertTrue(players.get(1).isPlaying());
	}

	/**
	 * Walks home, News, the second row (Bridge reopens), then the detail, for the tests that need
	 * the full detail.
	 */
	ActivityFKDetail openBridgeDetail() throws Exception
	{
		ActivityFKNews news = follow(home, home.uiNews, ActivityFKNews.class);
		news.list.performItemClick(null, 1, 1);
		return follow(news, ActivityFKDetail.class);
	}

	@Test
	public void aPageHidesTheMapAndTheIcons() throws Exception
	{
		ActivityFKNews news = follow(home, home.uiNews, ActivityFKNews.class);
		// Position 0 is Reef cleanup, the page-type listing.
		news.list.performItemClick(null, 0, 0);
		ActivityFKDetail detail = follow(news, ActivityFKDetail.class);
		assertFalse(detail.uiIconsRow.isShown());
		assertFalse(detail.uiMapView.getView().isShown());
	}

	@Test
	public void regionsShowTheirSubthemesAndEnterASingleOne() throws Exception
	{
		ActivityFKRegions regions = follow(home, home.uiWhichKeyIsForMe, ActivityFKRegions.class);

		// Key West has beaches and museums: the theme picker
		ActivityThemesList themes = follow(regions, regions.uiKeyWest, ActivityThemesList.class);
		// Key West's listings fall under both Beaches and Museums, so the picker holds two themes.
		assertEquals(2, AbstractTab.getCurrentTab().getThemes().size());

		// Marathon has beaches only: straight to its listings
		ActivityLocationsList list = follow(regions, regions.uiMarathon, ActivityLocationsList.class);
		// The list screen receives its title through the AbstractTab.title extra.
		assertEquals("Beaches", list.getIntent().getStringExtra("AbstractTab.title"));
		assertEquals(Arrays.asList("Sombrero Beach"), StartApp.visibleTexts(list.findViewById(R.id.list)));

		// no theme is titled Key Largo
		regions.uiKeyLargo.performClick();
		assertNull(shadowOf(regions).getNextStartedActivity());
	}

	@Test
	public void toursOpenTheDrivingTourListings() throws Exception
	{
		ActivityFKTours tours = follow(home, home.uiTours, ActivityFKTours.class);
		// Northbound is the driving-tour theme whose only listing is Seven Mile Bridge.
		ActivityLocationsList list = follow(tours, tours.uiNorthbound, ActivityLocationsList.class);
		assertEquals("Northbound (Driving Tours)", list.getIntent().getStringExtra("AbstractTab.title"));
		assertEquals(Arrays.asList("Seven Mile Bridge"), StartApp.visibleTexts(list.findViewById(R.id.list)));
	}

	@Test
	public void socialButtonsOpenTheSitesOutside() throws Exception
	{
		ActivityFKSocialMedia social = follow(home, home.uiLetsGetSocial, ActivityFKSocialMedia.class);
		// The button opens the site with ACTION_VIEW rather than an in-app web screen.
		social.uiInstagram.performClick();
		Intent intent = shadowOf(social).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.instagram.com/exampletourism/", intent.getDataString());
	}

	@Test
	public void eventsTileListsTheHighlightedDaysEventsThenATappedDays() throws Exception
	{
		// the Events entry of a floridakeys config, and events on two days to come
		App.instanceApp.getAppTabs().put(new JSONObject("{\"id\":\"FKEventsTab\",\"title\":\"Events\"}"));
		// Dates are counted from StartApp.today(), two and three days ahead, so the events always
		// lie in the future on the day the test runs.
		LocalDate day = StartApp.today().plusDays(2);
		// The theme has ltype event, like its listings.
		ClientData.theme("events", "Events", ",\"ltype\":\"event\"");
		ClientData.listing("e1", "Sunset Fest", "events", ",\"ltype\":\"event\",\"event_start\":\"" + day + "\",\"event_end\":\"" + day + "\"");
		ClientData.listing("e2", "Lobster Run", "events", ",\"ltype\":\"event\",\"event_start\":\"" + day.plusDays(1)
			+ "\",\"event_end\":\"" + day.plusDays(1) + "\"");
		ClientData.reload();

		ActivityFKEvents events = follow(home, home.uiEvents, ActivityFKEvents.class);
		// The slider's first date button is selected, and the list holds only Sunset Fest, the
		// event two days ahead.
		assertTrue("the first day is highlighted", events.rvView.getChildAt(0).findViewById(R.id.uiDateButton).isSelected());
		assertEquals(Arrays.asList("Sunset Fest"), StartApp.visibleTexts(events.findViewById(R.id.list)));

		// Tapping the second date button reloads the list with that day's events; settle runs the
		// reload before the check.
		events.rvView.getChildAt(1).findViewById(R.id.uiDateButton).performClick();
		StartApp.settle();
		assertEquals(Arrays.asList("Lobster Run"), StartApp.visibleTexts(events.findViewById(R.id.list)));
	}

	@Test
	public void aGenericListRowAndMapMarkerOpenTheFKDetail() throws Exception
	{
		// a Stay entry of a floridakeys config that names a theme: the generic listings screen, with its map
		App.instanceApp.getAppTabs().put(new JSONObject("{\"id\":\"ThemesNamedTab\",\"title\":\"Stay\",\"theme\":\"News\"}"));
		// The Stay tile now resolves to the added entry, a generic listings screen that hosts list
		// and map tabs.
		ActivityLocationsTab stay = follow(home, home.uiStay, ActivityLocationsTab.class);
		// The tab host runs the list as a child activity of its LocalActivityManager, so rows are
		// tapped there.
		Activity list = stay.getLocalActivityManager().getCurrentActivity();
		GenericHost.tapRow(list, "Bridge reopens");
		assertEquals("Bridge reopens", StartApp.follow(list, ActivityFKDetail.class).location.getTitle());

		// Switching to the map tab returns that tab's activity.
		ActivityLocationsGoogleMap map = (ActivityLocationsGoogleMap) GenericHost.showTab(stay, "tab_map");
		// A marker tap shows a dialog, and here its negative button is the one that opens the
		// detail.
		map.uiGoogleMap.performMarkerClick(map.uiGoogleMap.getMarkers().get(0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartApp.settle();
		assertEquals("Bridge reopens", StartApp.follow(map, ActivityFKDetail.class).location.getTitle());
	}
}
