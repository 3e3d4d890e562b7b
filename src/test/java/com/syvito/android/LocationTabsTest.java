/*
 * Robolectric tests that open each self-gathering listing tab from a generic destination's home
 * list and check the rows it shows. startHome grants fine location, enables GPS and sets a last
 * known fix, all before GenericHost.start builds the home, so tabs that measure distances see that
 * position from their first screen. Each test taps a home row by its title, follows the
 * ActivityLocationsTab that tap started, and reads the rows of whichever inner activity its
 * LocalActivityManager is showing. A row's fields come back joined by " | ", with a summary after
 * a newline.
 */
package com.syvito.android;

import static com.syvito.StartApp.follow;
import static com.syvito.android.GenericHost.rows;
import static com.syvito.android.GenericHost.tabLabels;
import static com.syvito.android.GenericHost.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.syvito.StartApp;
import com.syvito.common.ThemeManager;

import java.time.LocalDate;
import java.util.List;

import org.jsonx.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The listing tabs of a generic destination that gather their own lists: events, nearby, search, favourites, coupons. */
@RunWith(RobolectricTestRunner.class)
public class LocationTabsTest
{
	/**
	 * Tab configuration handed to GenericHost.start: id picks the kind of tab, title is the home
	 * row label the tests tap, and ltype narrows the tab to one listing type. Renaming a title
	 * means changing the matching tapRow call.
	 */
	static final String TABS = "[{\"id\":\"EventsTab\",\"title\":\"What's On\",\"ltype\":\"event\"},"
		+ "{\"id\":\"NearbyLocationTab\",\"title\":\"What's Nearby\"},"
		+ "{\"id\":\"SearchTab\",\"title\":\"Search\"},"
		+ "{\"id\":\"FavoritesLocationTab\",\"title\":\"Favorites\"},"
		+ "{\"id\":\"ThemesCouponTab\",\"title\":\"Special Offers\",\"ltype\":\"coupon\"}]";

	/**
	 * The home screen, built afresh for each test by startHome.
	 */
	ActivityTopList top;

	@Before
	public void startHome() throws Exception
	{
		// the device knows where the user is: at the Summit Lookout
		Application app = RuntimeEnvironment.getApplication();
		// Permission, provider and last known fix are all set before GenericHost.start below, so
		// the home and the tabs it opens start with a known position.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-20.3650);
		here.setLongitude(148.9700);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		top = GenericHost.start(TABS, "");
	}

	@Test
	public void eventsTabListsCurrentEventsUnderTheirDateHeaders() throws Exception
	{
		// an Events theme with events from yesterday back, today, and the day after tomorrow
		ThemeManager.instance().addOrUpdateTheme(new JSONObject("{\"guid\":\"t-events\",\"title\":\"Events\",\"ltype\":\"event\"}"));
		// Event dates are relative to StartApp.today(), so the expected headers hold on any run
		// date.
		LocalDate today = StartApp.today();
		addEvent("l-market", "Harbour Market", today, today);
		addEvent("l-talk", "Reef Talk", today.plusDays(2), today.plusDays(2));
		addEvent("l-swim", "Night Swim", today.plusDays(2), today.plusDays(5));
		// Old Regatta ended yesterday and is the one past event; Reef Talk and Night Swim both
		// start two days ahead, so they share one date header.
		addEvent("l-regatta", "Old Regatta", today.minusDays(10), today.minusDays(1));
		// The theme and events are written first, then the database is reloaded and queued work
		// settled, so the tab reads the new rows.
		DAB.instance.reloadDatabase();
		StartApp.settle();

		tapRow(top, "What's On");
		ActivityLocationsTab events = follow(top, ActivityLocationsTab.class);
		assertEquals(asList("Events", "Map"), tabLabels(events));
		List<String> rows = rows(events.getLocalActivityManager().getCurrentActivity());
		// Expected three rows: a "Today" header row with Harbour Market, a dated header row with
		// Night Swim, then Reef Talk with no header of its own.
		assertEquals("the past event is left out: " + rows, 3, rows.size());
		// Every event shows 2.6km because addEvent puts each one at the same point, measured from
		// the fix set in startHome.
		assertTrue(rows.get(0), rows.get(0).startsWith("Today | 2.6km | Harbour Market | Today\n"));
		assertTrue(rows.get(1), rows.get(1).startsWith(today.plusDays(2) + " | 2.6km | Night Swim | "));
		assertTrue("one header a day: " + rows.get(2), rows.get(2).startsWith("2.6km | Reef Talk | "));
	}

	/**
	 * Writes one event listing in the t-events theme at a fixed point. LocalDate.toString gives
	 * ISO yyyy-MM-dd dates, and the summary is built from the title.
	 */
	static void addEvent(String guid, String title, LocalDate start, LocalDate end) throws Exception
	{
		com.syvito.common.LocationManager.instance().addOrUpdateLocation(new JSONObject().put("guid", guid).put("title", title)
			.put("ltype", "event").put("themes", new org.jsonx.JSONArray().put("t-events")).put("lat", -20.35).put("lon", 148.95)
			.put("event_start", start.toString()).put("event_end", end.toString()).put("summary", title + " on the marina"));
	}

	@Test
	public void nearbyTabListsTheListingsNearestTheUser() throws Exception
	{
		tapRow(top, "What's Nearby");
		ActivityLocationsTab nearby = follow(top, ActivityLocationsTab.class);
		List<String> rows = rows(nearby.getLocalActivityManager().getCurrentActivity());
		// The listing at the user's own fix shows "there" in place of a distance and sorts first;
		// the next nearest, Kayak Hire, follows at 1.4km.
		assertEquals("there | Summit Lookout | The highest point on the island", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).startsWith("1.4km | Kayak Hire | "));
		assertFalse("pages without an accurate position are not near anything", rows.toString().contains("Emergency Information"));
	}

	@Test
	public void searchTabBuildsTheIndexThenListsTheMatches() throws Exception
	{
		tapRow(top, "Search");
		ActivityLocationsTab search = follow(top, ActivityLocationsTab.class);
		Activity list = search.getLocalActivityManager().getCurrentActivity();
		// The latest dialog right after the tab opens is the indexing progress dialog. By the time
		// follow returns it must have been shown with this title and already dismissed.
		ProgressDialog indexing = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Updating Search Index...", shadowOf(indexing).getTitle().toString());
		assertFalse("dismissed once the index is built", indexing.isShowing());

		EditText words = list.findViewById(R.id.search);
		// Each setText is followed by settle so the filtering queued on the main looper finishes
		// before the rows are read; "zzzz" matches nothing and leaves a single "No Matches" row.
		words.setText("pizza");
		StartApp.settle();
		assertEquals(asList("Island Pizzeria | Marina Village\nPizza to eat in, take away or have delivered"), rows(list));
		words.setText("zzzz");
		StartApp.settle();
		assertEquals(asList("No Matches"), rows(list));
	}

	@Test
	public void couponTabListsTheCoupons() throws Exception
	{
		tapRow(top, "Special Offers");
		ActivityLocationsTab coupons = follow(top, ActivityLocationsTab.class);
		// The coupon tab pairs a "Coupons" list with a map, and its rows are sorted nearest first:
		// 1.5km, then 1.6km.
		assertEquals(asList("Coupons", "Map"), tabLabels(coupons));
		List<String> rows = rows(coupons.getLocalActivityManager().getCurrentActivity());
		assertTrue(rows.get(0), rows.get(0).startsWith("1.5km | Two Cocktails for One | "));
		assertTrue(rows.get(1), rows.get(1).startsWith("1.6km | Stay Four Nights, Pay Three | "));
	}
}
