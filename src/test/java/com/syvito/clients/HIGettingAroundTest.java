/*
 * Opens the Getting Around list from its home tile before each test, then taps entries by label
 * and checks which screen follows and what it loads.
 */
package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.StartApp.tap;
import static com.syvito.StartApp.texts;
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
	/**
	 * Set afresh by launch before every test.
	 */
	ActivityHIMain gettingAround;

	@Before
	public void launch() throws Exception
	{
		// StartApp.launch is cast because these tests need the 2019 home screen's tile buttons.
		ActivityHIHome2019 home = (ActivityHIHome2019) StartApp.launch();
		home.uiGettingAroundImageButton.performClick();
		gettingAround = follow(home, ActivityHIMain.class);
	}

	@Test
	public void informationEntriesOpenTheirPages() throws Exception
	{
		// Each entry holds the list label, a text expected among the detail screen's views, and a
		// text expected in the HTML the detail screen loads.
		String[][] entries = { { "Free Island Shuttle Information", "Free Island Shuttle", "Free shuttle buses run around the island" },
				{ "Resort Link", "Resort Link", "Resort Link coaches meet every flight and ferry" } };
		for (String[] entry : entries)
		{
			tap(gettingAround.uiListView, entry[0]);
			ActivityHIDetail detail = follow(gettingAround, ActivityHIDetail.class);
			assertTrue(entry[0], texts(detail).contains(entry[1]));
			// The detail page arrives as data through loadDataWithBaseURL, so the check reads that
			// data rather than a URL.
			assertTrue(entry[0], shadowOf(detail.uiWebView).getLastLoadDataWithBaseURL().data.contains(entry[2]));
		}
	}

	@Test
	public void airportArrivalsLoadTheFlightsPage() throws Exception
	{
		tap(gettingAround.uiListView, "Airport Arrival and Departures");
		ActivityHIWeb web = follow(gettingAround, ActivityHIWeb.class);
		assertTrue(texts(web).contains("Airport Arrival and Departures"));
		// This entry loads its page by URL, unlike the information entries.
		assertEquals("http://www.flights.example/", shadowOf(web.uiWebView).getLastLoadedUrl());
	}

	@Test
	public void selfGuidedToursListTheTours() throws Exception
	{
		tap(gettingAround.uiListView, "Self Guided Tours");
		ActivityHIThemes tours = follow(gettingAround, ActivityHIThemes.class);
		assertTrue(texts(tours).containsAll(Arrays.asList("Self Guided Tours", "Resort Walk (Self Guided Tours)")));
	}
}
