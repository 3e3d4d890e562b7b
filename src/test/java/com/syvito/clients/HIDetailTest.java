/*
 * Drives the app under Robolectric from its home down to listing pages, then checks the HTML each
 * page is given, how the web view client routes taps on the page's links, and the map and web
 * screens those links reach. The helpers open and openSleep tap through the home's tiles and
 * lists, each step passing the screen it reached to the next. The helper items pulls the dated
 * blocks out of a page's HTML so that the time-dependent tests can compare them with lists they
 * compute themselves. Those tests read the clock before the page is built and compute their
 * expectations inside StartApp.assertAtBeforeOrNow, from the instant it supplies.
 */
package com.syvito.clients;

import static com.syvito.clients.HIContentSteps.click;
import static com.syvito.StartApp.follow;
import static com.syvito.clients.HIContentSteps.html;
import static com.syvito.StartApp.started;
import static com.syvito.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.gms.maps.model.Marker;
import com.syvito.StartApp;
import com.syvito.android.DAB;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** ActivityHIDetail (the HTML page of a listing), its links through HIWebViewClient, ActivityHIDetailMap and ActivityHIWeb. */
@RunWith(RobolectricTestRunner.class)
public class HIDetailTest
{
	/**
	 * Locale.ENGLISH fixes the day and month names, so the expected labels built here match the
	 * page whatever the JVM's default locale is. DAY formats the What's On dates and WEEKDAY the
	 * opening-hours days after the first.
	 */
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH);
	static final DateTimeFormatter WEEKDAY = DateTimeFormatter.ofPattern("EEE", Locale.ENGLISH);

	/** From the home, a listing of a theme tile's subtheme, as a user taps through. */
	static ActivityHIDetail open(ActivityHIHome2019 _home, boolean _food, String _subtheme, String _listing) throws Exception
	{
		(_food ? _home.uiFoodAndWineImageButton : _home.uiPlayImageButton).performClick();
		Class<? extends ActivityHIThemes> screen = _food ? ActivityHIThemesFood.class : ActivityHIThemesPlay.class;
		ActivityHIThemes themes = follow(_home, screen);
		// The subtheme and the listing are picked by their row text, so the names passed in must
		// match the list rows exactly.
		tap(themes.uiListView, _subtheme);
		ActivityHIListings listings = follow(themes, ActivityHIListings.class);
		tap(listings.uiListView, _listing);
		return follow(listings, ActivityHIDetail.class);
	}

	/**
	 * The Stay tile leads straight to a list of listings, one step fewer than the themes path in
	 * open.
	 */
	static ActivityHIDetail openSleep(ActivityHIHome2019 _home, String _listing) throws Exception
	{
		_home.uiStayImageButton.performClick();
		ActivityHIListings sleep = follow(_home, ActivityHIListings.class);
		tap(sleep.uiListView, _listing);
		return follow(sleep, ActivityHIDetail.class);
	}

	/** The page's blocks of one kind ("hours" or "whatson"): when, title, and " (hidden)" for those shown only after Show More. */
	static List<String> items(String _html, String _kind)
	{
		List<String> items = new ArrayList<String>();
		// Group 1 matches only when the class reads "item over", group 2 is the when text and
		// group 3 the title. The lazy groups stop at the first closing div, so a "whatson item
		// over" block with when "16:00- 17:00" and title "Beach Volleyball" yields "16:00- 17:00
		// Beach Volleyball (hidden)". A block whose title div carries attributes is not matched.
		Matcher m = Pattern.compile("<div class='" + _kind + " item ?(over)?'>\\s*<div class='when'[^>]*>\\s*(.*?)\\s*</div>\\s*<div class='title'>\\s*(.*?)\\s*</div>").matcher(_html);
		while (m.find()) items.add(m.group(2) + " " + m.group(3) + (m.group(1) == null ? "" : " (hidden)"));
		return items;
	}

	@Test
	public void aRestaurantPageShowsItsContentActionsHoursAndWhatsOn() throws Exception
	{
		ActivityHIDetail bistro = open(HIContentSteps.launch(), true, "Restaurants (Food and Wine)", "Anchor Bistro");
		assertEquals("Anchor Bistro", bistro.uiNavTitle.getText().toString());
		// The base URL is the bundle's media folder, so relative image and file references in the
		// HTML resolve there.
		assertEquals("file://" + DAB.ORIGINAL_PATH + "/l/media/", shadowOf(bistro.uiWebView).getLastLoadDataWithBaseURL().baseUrl);
		String page = html(bistro.uiWebView);
		assertTrue(page.contains("<h1>Anchor Bistro</h1>"));
		assertTrue(page.contains("<p>Fresh local seafood, steaks and salads, with tables on the boardwalk.</p>"));
		assertTrue(page.contains("<a href='#id_hours'>"));
		assertTrue(page.contains("<a href='https://www.resort.example/menus/anchor-bistro.pdf'>"));
		assertTrue(page.contains("<a href='https://www.resort.example/book/anchor-bistro'>"));
		assertTrue(page.contains("<a href='tel:+61 7 5555 0101'>"));
		assertTrue(page.contains("Call +61 7 5555 0101"));
		assertTrue(page.contains("<a href='appscheme2014://go/map/l-anchor-bistro/'>"));
		// The first row is labelled Today, and seven rows mean that every day of the coming week
		// has hours for this listing.
		assertEquals("Today 11:30 - 21:30", items(page, "hours").get(0));
		assertEquals(7, items(page, "hours").size());
		assertTrue(page.contains("What's On"));
		assertTrue(items(page, "whatson").get(0).endsWith("Trivia Night"));
	}

	@Test
	public void pageLinksDialMailOpenPdfsInPlaceAndOtherPagesOutside() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		ActivityHIDetail bistro = open(home, true, "Restaurants (Food and Wine)", "Anchor Bistro");

		// A tel link goes to the dialer, and the spaces of the number are gone from the intent's
		// data.
		assertTrue(click(bistro.uiWebView, "tel:+61 7 5555 0101"));
		Intent dial = started(bistro);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+61755550101", dial.getDataString());

		assertTrue(click(bistro.uiWebView, "https://www.resort.example/menus/anchor-bistro.pdf"));
		// A PDF link is not sent outside. The web view itself loads the gview URL with the PDF
		// address encoded as a parameter. Replacing '+' with '%20' lets the comparison hold
		// whichever of the two space encodings the loaded URL uses.
		assertEquals("http://docs.google.com/gview?embedded=true&url=" + Uri.encode("https://www.resort.example/menus/anchor-bistro.pdf"),
				shadowOf(bistro.uiWebView).getLastLoadedUrl().replace("+", "%20"));
		assertNull("the menu stays in the app", started(bistro));

		// Any other web link leaves the app through a VIEW intent carrying the URL unchanged.
		assertTrue(click(bistro.uiWebView, "https://www.resort.example/book/anchor-bistro"));
		Intent booking = started(bistro);
		assertEquals(Intent.ACTION_VIEW, booking.getAction());
		assertEquals("https://www.resort.example/book/anchor-bistro", booking.getDataString());

		ActivityHIDetail hotel = openSleep(home, "Coral Sands Hotel");
		assertTrue(html(hotel.uiWebView).contains("<a href='mailto:stay@resort.example'>"));
		// A mailto link becomes a SENDTO intent with the address unchanged.
		assertTrue(click(hotel.uiWebView, "mailto:stay@resort.example"));
		Intent mail = started(hotel);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:stay@resort.example", mail.getDataString());
	}

	@Test
	public void viewLocationOnMapShowsTheListingWithDirections() throws Exception
	{
		ActivityHIDetail bistro = openSleep(HIContentSteps.launch(), "Lagoon Lodge");
		// A map link of the app's own scheme opens the detail map screen, not a browser.
		assertTrue(click(bistro.uiWebView, "appscheme2014://go/map/l-lagoon-lodge/"));
		ActivityHIDetailMap map = follow(bistro, ActivityHIDetailMap.class);
		List<Marker> markers = map.uiGoogleMap.getMarkers();
		assertEquals(1, markers.size());
		assertEquals("Lagoon Lodge", markers.get(0).getTitle());
		assertEquals(-20.3533, markers.get(0).getPosition().latitude, 1e-4);
		assertEquals(148.9562, markers.get(0).getPosition().longitude, 1e-4);
		// A map of a single listing keeps its filter bar hidden, and its right button offers
		// Directions.
		assertFalse(map.uiFilterView.isShown());
		assertEquals("Directions", map.uiRightButton.getText().toString());

		map.uiRightButton.performClick();
		Intent directions = started(map);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The regex allows extra decimals after the expected digits because the coordinates are
		// printed from doubles; for example, -20.35330001 still matches.
		assertTrue(directions.getDataString(), directions.getDataString().matches("https://maps\\.google\\.com/maps\\?daddr=-20\\.3533\\d*,148\\.956\\d*"));
	}

	@Test
	public void whatsOnListsTheNextSixTimesShowingThoseWithinFourDaysAndShowMore() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		// Beach Volleyball (at Coral Sands Hotel) is on every day, 16:00 to 17:00
		LocalDateTime before = LocalDateTime.now();
		// The page is rendered between the before reading and the check, so the expectations use
		// the instant that assertAtBeforeOrNow supplies and not a fresh clock reading.
		String page = html(openSleep(home, "Coral Sands Hotel").uiWebView);
		StartApp.assertAtBeforeOrNow(before, now -> {
			// The time is compared as hhmm. At 16:05 the value is 1605 > 1600, so today's session
			// counts as started and the list begins tomorrow. At exactly 16:00, today still leads.
			LocalDate day = (now.getHour() * 100 + now.getMinute() > 1600) ? now.toLocalDate().plusDays(1) : now.toLocalDate();
			List<String> expected = new ArrayList<String>();
			for (int i = 0; i < 6; i++, day = day.plusDays(1))
			{
				// Days four or more after today are hidden behind Show More. Starting today, days
				// 0 to 3 show and days 4 and 5 are hidden. Starting tomorrow, three show and three
				// are hidden.
				boolean hidden = !day.isBefore(now.toLocalDate().plusDays(4));
				expected.add(DAY.format(day) + "<br>16:00- 17:00 Beach Volleyball" + (hidden ? " (hidden)" : ""));
			}
			assertEquals(expected, items(page, "whatson"));
		});
		// Show More is a javascript link that calls unhide on over_js.
		assertTrue(page.contains("<a href='javascript:over_js.unhide()'>"));
	}

	@Test
	public void openingHoursListTheNextSevenDaysThatHaveHours() throws Exception
	{
		// Lagoon Cafe opens Monday to Saturday
		LocalDateTime before = LocalDateTime.now();
		String page = html(open(HIContentSteps.launch(), true, "Bars and Cafes (Food and Wine)", "Lagoon Cafe").uiWebView);
		StartApp.assertAtBeforeOrNow(before, now -> {
			List<String> expected = new ArrayList<String>();
			for (int i = 0; i < 7; i++)
			{
				LocalDate day = now.toLocalDate().plusDays(i);
				// ISO day value 7 is Sunday, the cafe's closed day, so seven days yield six rows,
				// with Today first and weekday names after.
				if (day.getDayOfWeek().getValue() != 7) expected.add((i == 0 ? "Today" : WEEKDAY.format(day)) + " 07:00 - 16:00");
			}
			assertEquals(expected, items(page, "hours"));
		});
		assertTrue("no events at the cafe", items(page, "whatson").isEmpty());
	}

	@Test
	public void documentsTakeThePlaceOfTheSingleMenuLinks() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		String grill = html(open(home, true, "Restaurants (Food and Wine)", "Harbourside Grill").uiWebView);
		// Each document link carries its own label and icon class (menu or pdf), and the single
		// "View menu" link is gone.
		assertTrue(grill.contains("<a href='https://www.resort.example/menus/harbourside-dinner.pdf'><div class='action'><div class='menu inner'>Dinner menu</div>"));
		assertTrue(grill.contains("<a href='https://www.resort.example/menus/harbourside-wine.pdf'><div class='action'><div class='pdf inner'>Wine list</div>"));
		assertFalse(grill.contains("View menu"));
		// A listing with one document keeps a single link with its own wording.
		String spa = html(open(home, false, "Spa and Wellbeing (Play)", "Island Day Spa").uiWebView);
		assertTrue(spa.contains("<a href='https://www.resort.example/spa/treatments.pdf'>"));
		assertTrue(spa.contains("View treatment menu"));
	}

	@Test
	public void aCouponShowsWhereAndUntilWhenAndLinksToItsVenue() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		// Drawer position 5 is the Special Offers entry.
		home.uiDrawerListView.performItemClick(null, 5, 5); // Special Offers
		ActivityHISpecialOffers offers = follow(home, ActivityHISpecialOffers.class);
		tap(offers.uiListView, "Two Cocktails for One");
		ActivityHIDetail cocktails = follow(offers, ActivityHIDetail.class);
		String page = html(cocktails.uiWebView);
		assertTrue(page.contains("<div id='header'>    <h1>Two Cocktails for One</h1></div>"));
		assertTrue(page.contains("<h3>Where</h3> <p>    Sunset Bar </p>"));
		assertTrue(page.contains("<h3>Expires</h3> <p class='expires'>    31 December 2030 </p>"));
		assertTrue(page.contains("<a href='appscheme2014://go/location/l-sunset-bar/'>"));
		assertTrue(page.contains("Find out more about Sunset Bar"));
		assertTrue(click(cocktails.uiWebView, "appscheme2014://go/location/l-sunset-bar/"));
		// The location link opens another detail page, for the venue, identified by its guid.
		assertEquals("l-sunset-bar", follow(cocktails, ActivityHIDetail.class).guid);

		// an offer with no end date tells no expiry
		tap(offers.uiListView, "Stay Four Nights, Pay Three");
		page = html(follow(offers, ActivityHIDetail.class).uiWebView);
		assertTrue(page.contains("Coral Sands Hotel"));
		assertFalse(page.contains("Expires"));
	}

	@Test
	public void gettingAroundPagesLinkToTheShuttleTimetableTheTrackerAndTheirRoutes() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiGettingAroundImageButton.performClick();
		ActivityHIMain gettingAround = follow(home, ActivityHIMain.class);
		tap(gettingAround.uiListView, "Free Island Shuttle Information");
		ActivityHIDetail shuttle = follow(gettingAround, ActivityHIDetail.class);
		String page = html(shuttle.uiWebView);
		assertTrue(page.contains("<a href='appscheme2015://go/shuttle/'>"));
		assertTrue(page.contains("<a href='https://trackmyshuttle.com/a/resort/q'>"));
		assertTrue(click(shuttle.uiWebView, "appscheme2015://go/shuttle/"));
		// The shuttle link of the app's own scheme opens the bus timetable screen, while the
		// tracker's https link leaves the app.
		follow(shuttle, ActivityHIBus.class);
		assertTrue(click(shuttle.uiWebView, "https://trackmyshuttle.com/a/resort/q"));
		assertEquals("https://trackmyshuttle.com/a/resort/q", started(shuttle).getDataString());

		tap(gettingAround.uiListView, "Ferry Information");
		ActivityHIDetail ferries = follow(gettingAround, ActivityHIDetail.class);
		page = html(ferries.uiWebView);
		assertTrue(page.contains("<a href='appscheme2014://go/location/l-ferry-airlie/'>"));
		assertTrue(page.contains("<div>Marina to Airlie Beach</div>"));
		assertTrue(click(ferries.uiWebView, "appscheme2014://go/location/l-ferry-airlie/"));
		assertEquals("l-ferry-airlie", follow(ferries, ActivityHIDetail.class).guid);
	}

	@Test
	public void aTourStopPlaysAndStopsItsAudio() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		String audio = "http://audio.resort.example/tours/resort-1.mp3";
		// MediaInfo registers a 60000 ms duration and no preparation delay for this source, so the
		// shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
		home.uiDrawerListView.performItemClick(null, 1, 1); // Search
		ActivityHISearch search = follow(home, ActivityHISearch.class);
		search.uiSearchEditText.setText("catseye");
		tap(search.uiListView, "Catseye Beach");
		ActivityHIDetail stop = follow(search, ActivityHIDetail.class);
		String page = html(stop.uiWebView);
		assertTrue(page.contains("<a href='" + audio + "'>"));
		assertTrue(page.contains("Play / Stop Audio"));

		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created from here on is collected, so the test can inspect the one the
		// page's tap creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Runnable::run makes AsyncTask work run on the calling thread, so settle finds the stream
		// already started.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		assertTrue(click(stop.uiWebView, audio));
		StartApp.settle();
		assertEquals(DataSource.toDataSource(audio), shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertEquals("Starting stream", ShadowToast.getTextOfLatestToast());
		// A second tap on the same link stops and releases the player, leaving it in END.
		assertTrue(click(stop.uiWebView, audio));
		StartApp.settle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals("Stopped audio", ShadowToast.getTextOfLatestToast());
		assertNull("no other app plays it", started(stop));
	}

	@Test
	public void aPageWithoutAPositionOffersNoMapAndAMissingListingClosesItsPage() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiDrawerListView.performItemClick(null, 7, 7); // About this App
		ActivityHIDetail about = follow(home, ActivityHIDetail.class);
		String page = html(about.uiWebView);
		assertTrue(page.contains("<h1>About Hamilton Island</h1>"));
		assertFalse(page.contains("go/map/"));

		// A guid with no listing behind it makes the page finish during setup.
		Intent gone = new Intent(about, ActivityHIDetail.class).putExtra("IKEY_LOCATION_GUID", "l-gone");
		assertTrue(Robolectric.buildActivity(ActivityHIDetail.class, gone).setup().get().isFinishing());
	}

	/**
	 * The wide landscape qualifier gives the page a map of its own, so the web content drops its
	 * map link.
	 */
	@Test
	@Config(qualifiers = "w960dp-h600dp-land")
	public void aWideLandscapePageShowsTheListingOnItsOwnMap() throws Exception
	{
		ActivityHIDetail lodge = openSleep(HIContentSteps.launch(), "Lagoon Lodge");
		// settle lets the page's map fill in before its markers are read.
		StartApp.settle();
		assertEquals("Lagoon Lodge", lodge.uiGoogleMap.getMarkers().get(0).getTitle());
		assertFalse(html(lodge.uiWebView).contains("go/map/"));
	}

	@Test
	public void theWebScreenShowsItsPageAndSendsLinksOutside() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiWeatherImageButton.performClick();
		ActivityHIWeb weather = follow(home, ActivityHIWeb.class);
		assertEquals("Weather", weather.uiNavTitle.getText().toString());
		assertEquals("http://resort2014.vendor.example/en/weather/", shadowOf(weather.uiWebView).getLastLoadedUrl());

		assertTrue(click(weather.uiWebView, "http://resort2014.vendor.example/en/weather/week/"));
		assertEquals("http://resort2014.vendor.example/en/weather/week/", started(weather).getDataString());
		assertTrue(click(weather.uiWebView, "http://resort2014.vendor.example/en/weather/warnings.pdf"));
		assertTrue(shadowOf(weather.uiWebView).getLastLoadedUrl().startsWith("http://docs.google.com/gview?embedded=true&url="));
		// A file URL under the app's bundle returns false, so the web view loads it itself and
		// nothing is started.
		assertFalse("the app's own files load in place", click(weather.uiWebView, "file://" + DAB.ORIGINAL_PATH + "/l/media/detail_pdf.png"));
		assertNull(started(weather));
	}
}
