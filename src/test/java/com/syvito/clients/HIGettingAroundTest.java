package com.syvito.clients;

import static com.syvito.clients.HIHomeNavigation.next;
import static com.syvito.clients.HIHomeNavigation.tap;
import static com.syvito.clients.HIHomeNavigation.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syvito.StartApp;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The entries of the Getting Around list, reached from its home tile. */
@RunWith(RobolectricTestRunner.class)
public class HIGettingAroundTest
{
	ActivityHIMain gettingAround;

	@Before
	public void launch() throws Exception
	{
		ActivityHIHome2019 home = (ActivityHIHome2019) StartApp.launch();
		home.uiGettingAroundImageButton.performClick();
		gettingAround = next(home, ActivityHIMain.class);
	}

	@Test
	public void shuttleTimetableOpensTheBusSchedule() throws Exception
	{
		tap(gettingAround.uiListView, "Island Shuttle Timetable");
		ActivityHIBus bus = next(gettingAround, ActivityHIBus.class);
		assertTrue(texts(bus).contains("Bus Schedule"));
		assertTrue(bus.uiListView.getAdapter().getCount() > 0);
	}

	@Test
	public void ferryTimetableOpensTheFerrySchedule() throws Exception
	{
		tap(gettingAround.uiListView, "Ferry Timetable");
		ActivityHIFerry ferry = next(gettingAround, ActivityHIFerry.class);
		assertTrue(texts(ferry).contains("Ferry Schedule"));
		assertTrue(ferry.uiListView.getAdapter().getCount() > 0);
	}

	@Test
	public void informationEntriesOpenTheirPages() throws Exception
	{
		String[][] entries = { { "Free Island Shuttle Information", "Free Island Shuttle", "Free shuttle buses run around the island" },
				{ "Ferry Information", "Ferry Information", "Ferries leave the Marina Ferry Terminal" },
				{ "Buggy Hire", "Buggy Hire", "Explore the island by golf buggy." },
				{ "Great Barrier Reef Airport", "Great Barrier Reef Airport", "Daily flights to the mainland." },
				{ "Hamilton Island Marina", "Hamilton Island Marina", "Berths for visiting yachts" },
				{ "Resort Link", "Resort Link", "Resort Link coaches meet every flight and ferry" } };
		for (String[] entry : entries)
		{
			tap(gettingAround.uiListView, entry[0]);
			ActivityHIDetail detail = next(gettingAround, ActivityHIDetail.class);
			assertTrue(entry[0], texts(detail).contains(entry[1]));
			assertTrue(entry[0], shadowOf(detail.uiWebView).getLastLoadDataWithBaseURL().data.contains(entry[2]));
		}
	}

	@Test
	public void airportArrivalsLoadTheFlightsPage() throws Exception
	{
		tap(gettingAround.uiListView, "Airport Arrival and Departures");
		ActivityHIWeb web = next(gettingAround, ActivityHIWeb.class);
		assertTrue(texts(web).contains("Airport Arrival and Departures"));
		assertEquals("http://www.flights.example/", shadowOf(web.uiWebView).getLastLoadedUrl());
	}

	@Test
	public void selfGuidedToursListTheTours() throws Exception
	{
		tap(gettingAround.uiListView, "Self Guided Tours");
		ActivityHIThemes tours = next(gettingAround, ActivityHIThemes.class);
		assertTrue(texts(tours).containsAll(Arrays.asList("Self Guided Tours", "Resort Walk (Self Guided Tours)")));
	}
}
