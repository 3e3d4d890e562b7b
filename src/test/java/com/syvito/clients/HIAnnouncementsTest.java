/*
 * Checks the Announcements and Special Offers screens against the content loaded by
 * HIContentSteps.launch(), which returns the 2019 home. Announcements are reached through the
 * home's tile and offers through the drawer entry whose id is HISpecialOffersTab. Each list row is
 * tapped to check that the detail intent carries its listing's guid. The last test adds listings
 * dated around today and reloads, checks which ones appear, then removes them and reloads again in
 * finally, so the database is as before for the class's other tests.
 */
package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.StartApp.rowTexts;
import static com.syvito.StartApp.tap;
import static com.syvito.StartApp.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.syvito.common.ItemJSON;
import com.syvito.common.LocationManager;
import com.syvito.StartApp;
import com.syvito.helper.DateHelper;

import java.time.LocalDate;
import java.util.Arrays;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guests' Announcements (the home's announcements tile) under the dates they started, and the
 * Special Offers of the drawer, each row opening its listing; announcements show from their start,
 * offers until their end.
 */
@RunWith(RobolectricTestRunner.class)
public class HIAnnouncementsTest
{
	ActivityHIAnnouncements openAnnouncements(ActivityHIHome2019 home) throws Exception
	{
		home.uiCOVIDImageButton.performClick();
		return follow(home, ActivityHIAnnouncements.class);
	}

	ActivityHISpecialOffers openSpecialOffers(ActivityHIHome2019 home) throws Exception
	{
		ListView drawer = home.uiDrawerListView;
		// Scans the drawer adapter for the entry with this id, so the test does not depend on the
		// entry's position.
		int entry = 0;
		while (!"HISpecialOffersTab".equals(((ItemJSON) drawer.getAdapter().getItem(entry)).getString("id", null))) entry++;
		tap(drawer, entry);
		return follow(home, ActivityHISpecialOffers.class);
	}

	static String header(String isoDate)
	{
		// Formats the ISO date the way the list's date headers do, so expected headers follow the
		// formatter rather than a fixed string.
		return DateHelper.formatDateAustralia(DateHelper.parseIsoDate(isoDate));
	}

	static void assertOpensListing(ListView list, int position, String guid) throws Exception
	{
		tap(list, position);
		// The list's context is the screen that holds it, and that screen's next started intent is
		// the one the tap made.
		Intent detail = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		assertEquals(ActivityHIDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(guid, detail.getStringExtra("IKEY_LOCATION_GUID"));
	}

	@Test
	public void announcementsTileListsAnnouncementsUnderTheDayTheyStarted() throws Exception
	{
		ActivityHIAnnouncements announcements = openAnnouncements(HIContentSteps.launch());

		// The later start comes first: 2026-06-01 before 2026-01-15, each row showing its date
		// header above the title.
		assertEquals(Arrays.asList(header("2026-06-01"), "Lagoon Pool Maintenance"), rowTexts(announcements.uiListView, 0));
		assertEquals(Arrays.asList(header("2026-01-15"), "New Shuttle Timetable"), rowTexts(announcements.uiListView, 1));
		assertEquals(2, announcements.uiListView.getAdapter().getCount());
		assertEquals("Announcements", announcements.uiNavTitle.getText().toString());
		assertTrue("the tile's icon", announcements.uiNavIcon.isShown());
		// Row 1 is New Shuttle Timetable, whose listing guid is l-announce-timetable.
		assertOpensListing(announcements.uiListView, 1, "l-announce-timetable");
	}

	@Test
	public void drawerSpecialOffersListsTheOffers() throws Exception
	{
		ActivityHISpecialOffers offers = openSpecialOffers(HIContentSteps.launch());

		assertEquals(Arrays.asList("Stay Four Nights, Pay Three", "Two Cocktails for One"), titles(offers.uiListView));
		assertEquals("Special Offers", offers.uiNavTitle.getText().toString());
		assertOpensListing(offers.uiListView, 1, "l-offer-cocktails");
	}

	@Test
	public void announcementsShowFromTheirStartAndOffersUntilTheirEnd() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		// Dates are built around StartApp.today(), so the cutoffs hold on whatever day the test
		// runs.
		String today = StartApp.today().toString();
		String tomorrow = LocalDate.parse(today).plusDays(1).toString();
		String yesterday = LocalDate.parse(today).minusDays(1).toString();
		// Tomorrow's announcement has not started yet and must be absent; today's must show.
		add("{'guid':'l-test-a1','title':'Tomorrow Notice','themes':['t-announcements'],'event_start':'" + tomorrow + "'}");
		add("{'guid':'l-test-a2','title':'Today Notice','themes':['t-announcements'],'event_start':'" + today + "'}");
		// Yesterday's offer has ended and must be absent; an offer ending today still counts.
		add("{'guid':'l-test-o1','title':'Ended Yesterday','ltype':'coupon','themes':['t-offers'],'event_end':'" + yesterday + "'}");
		add("{'guid':'l-test-o2','title':'Ends Today','ltype':'coupon','themes':['t-offers'],'event_end':'" + today + "'}");
		ClientData.reload();
		try
		{
			ActivityHIAnnouncements announcements = openAnnouncements(home);
			// Of the two added announcements only Today Notice is listed, and its header shows
			// today's date.
			assertEquals(Arrays.asList("Lagoon Pool Maintenance", "New Shuttle Timetable", "Today Notice"), titles(announcements.uiListView));
			assertEquals(Arrays.asList(header(today), "Today Notice"), rowTexts(announcements.uiListView, 2));
			// Of the two added offers only Ends Today appears.
			assertEquals(Arrays.asList("Ends Today", "Stay Four Nights, Pay Three", "Two Cocktails for One"), titles(openSpecialOffers(home).uiListView));
		}
		finally
		{
			// the database stays for the class's other tests
			for (String guid : new String[] { "l-test-a1", "l-test-a2", "l-test-o1", "l-test-o2" }) LocationManager.instance().removeLocationByGUID(guid);
			ClientData.reload();
		}
	}

	static void add(String listing) throws Exception
	{
		// The single quotes are swapped for double quotes before parsing, so no value may contain
		// an apostrophe.
		JSONObject d = new JSONObject(listing.replace('\'', '"'));
		// Every added listing gets the same position.
		d.put("lat", -20.35);
		d.put("lon", 148.95);
		LocationManager.instance().addOrUpdateLocation(d);
	}
}
