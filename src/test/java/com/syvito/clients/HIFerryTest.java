/*
 * Drives the ferry timetable screen and checks it against expected rows built from the route
 * constants. openFerryTimetable walks from the home tile through Getting Around to "Ferry
 * Timetable" and returns the screen each test inspects. airlie picks the Airlie list for an ISO
 * weekday, nextSailings keeps each route's first sailing at or after a time and orders them, and
 * shownSailings reads the list view back in the same shape. Clock-dependent checks capture the
 * time before opening and run inside StartApp.assertAtBeforeOrNow, so the expected rows are
 * computed from that time.
 */
package com.syvito.clients;

import static com.syvito.StartApp.comeBackTo;
import static com.syvito.StartApp.follow;
import static com.syvito.StartApp.rowTexts;
import static com.syvito.StartApp.tap;
import static com.syvito.clients.HITransportSteps.tapDate;
import static com.syvito.StartApp.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syvito.StartApp;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ferry timetable, reached from Getting Around: the next sailing of each route from the
 * departure point, on the slider's day; a sailing's trip; the departure point picker. Sailings are
 * those of the shipped "Ferry Schedule" listings (items.sql), by ISO weekday.
 */
@RunWith(RobolectricTestRunner.class)
public class HIFerryTest
{
	/**
	 * Times are zero-padded "HH:mm" strings, so String.compareTo orders them by time. This one
	 * list serves every day of the week.
	 */
	static final List<String> TO_SHUTE = Arrays.asList("07:30", "12:00", "16:30", "21:00");
	/**
	 * Used for ISO weekdays 1 to 5; the list below is used for 6 and 7.
	 */
	static final List<String> TO_AIRLIE_WEEKDAYS = Arrays.asList("08:15", "17:45");
	static final List<String> TO_AIRLIE_WEEKENDS = Arrays.asList("10:00");

	ActivityHIFerry openFerryTimetable() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiGettingAroundImageButton.performClick();
		ActivityHIMain gettingAround = follow(home, ActivityHIMain.class);
		tap(gettingAround.uiListView, "Ferry Timetable");
		return follow(gettingAround, ActivityHIFerry.class);
	}

	/**
	 * ISO numbering runs from Monday (1) to Sunday (7), so 5 is Friday and anything above 5 gets
	 * the weekend list.
	 */
	static List<String> airlie(int isoWeekday)
	{
		return isoWeekday <= 5 ? TO_AIRLIE_WEEKDAYS : TO_AIRLIE_WEEKENDS;
	}

	/** The rows after the departure point: the first sailing of each route from the given time on. */
	static List<List<String>> nextSailings(List<String> toAirlie, String from)
	{
		// Each loop stops at its first sailing that is not before from. For a weekday from "12:30"
		// the result is [16:30 Shute, 17:45 Airlie]; after 21:00 it is empty.
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String time : TO_SHUTE)
		{
			if (time.compareTo(from) >= 0) { rows.add(Arrays.asList(time, "Marina to Shute Harbour")); break; }
		}
		for (String time : toAirlie)
		{
			if (time.compareTo(from) >= 0) { rows.add(Arrays.asList(time, "Marina to Airlie Beach")); break; }
		}
		// Moves the Shute row to the end when Airlie sails first. For a weekday from "08:00",
		// Shute gives 12:00 and Airlie gives 08:15, so the result is [08:15 Airlie, 12:00 Shute].
		// Equal times keep Shute first because the test is strict.
		if (rows.size() == 2 && rows.get(1).get(0).compareTo(rows.get(0).get(0)) < 0) rows.add(rows.remove(0));
		return rows;
	}

	static List<List<String>> shownSailings(ActivityHIFerry ferry)
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		// Starts at 1 because row 0 is the departure point row.
		for (int i = 1; i < ferry.uiListView.getAdapter().getCount(); i++)
		{
			List<String> texts = rowTexts(ferry.uiListView, i);
			// Row 1 opens with the "The next scheduled ferry is:" heading, so its first text is
			// dropped; later rows are taken whole.
			rows.add(texts.subList(i == 1 ? 1 : 0, texts.size()));
		}
		return rows;
	}

	@Test
	public void gettingAroundFerryTimetableShowsEachRoutesNextSailingToday() throws Exception
	{
		// Captured before the screen opens so the clock check can cover the moment the rows were
		// built.
		LocalDateTime before = LocalDateTime.now();
		ActivityHIFerry ferry = openFerryTimetable();

		assertEquals(Arrays.asList("Please select your departure point:", "Marina Ferry Terminal"), rowTexts(ferry.uiListView, 0));
		assertEquals("The next scheduled ferry is:", rowTexts(ferry.uiListView, 1).get(0));
		StartApp.assertAtBeforeOrNow(before, now -> {
			// The "HH:mm" format matches the constants, so the string comparisons in nextSailings
			// hold.
			List<List<String>> expected = nextSailings(airlie(now.getDayOfWeek().getValue()), now.format(DateTimeFormatter.ofPattern("HH:mm")));
			// With no sailing left on either route, the screen shows one message row instead.
			if (expected.isEmpty())
			{
				expected.add(Arrays.asList("No further ferries scheduled from this departure point today"));
			}
			assertEquals(expected, shownSailings(ferry));
		});
		assertEquals("Ferry Schedule", ferry.uiNavTitle.getText().toString());
	}

	@Test
	public void eachDaysSailingsAreThoseOfItsIsoWeekday() throws Exception
	{
		LocalDateTime before = LocalDateTime.now();
		ActivityHIFerry ferry = openFerryTimetable();
		List<List<List<String>>> shown = new ArrayList<List<List<String>>>();
		// Every day's rows are read first and compared afterwards inside the clock check, which
		// can then rerun the comparison without tapping again.
		for (int day = 1; day <= 7; day++)
		{
			tapDate(ferry, day);
			shown.add(shownSailings(ferry));
		}
		StartApp.assertAtBeforeOrNow(before, now -> {
			for (int day = 1; day <= 7; day++)
			{
				// The check treats day as a number of days after today. If today is Friday, day 1
				// is ISO 6, which expects [07:30 Shute, 10:00 Airlie] from "00:00".
				int isoWeekday = now.toLocalDate().plusDays(day).getDayOfWeek().getValue();
				assertEquals("weekday " + isoWeekday, nextSailings(airlie(isoWeekday), "00:00"), shown.get(day - 1));
			}
		});
	}

	@Test
	public void aSailingShowsItsTripDetails() throws Exception
	{
		ActivityHIFerry ferry = openFerryTimetable();
		// A future day makes the rows independent of the current time. Row 1 is then 07:30 Shute,
		// because the Airlie routes start at 08:15 or later.
		tapDate(ferry, 1);
		tap(ferry.uiListView, 1);
		ActivityHIFerryDetail trip = follow(ferry, ActivityHIFerryDetail.class);

		// Every Shute departure arrives 40 minutes later, for example 07:30 arrives at 08:10.
		assertEquals(Arrays.asList("Your trip details:", "07:30, 12:00, 16:30, 21:00", "Marina Ferry Terminal"), rowTexts(trip.uiListView, 0));
		assertEquals(Arrays.asList("08:10, 12:40, 17:10, 21:40", "Shute Harbour"), rowTexts(trip.uiListView, 1));
		// Only the departure stop and the arrival stop rows.
		assertEquals(2, trip.uiListView.getAdapter().getCount());
	}

	@Test
	public void anotherDeparturePointIsChosenInThePickerAndStaysAfterASailing() throws Exception
	{
		ActivityHIFerry ferry = openFerryTimetable();
		tap(ferry.uiListView, 0);
		ActivityHIFerrySelect picker = follow(ferry, ActivityHIFerrySelect.class);
		assertEquals(Arrays.asList("Marina Ferry Terminal", "Shute Harbour"), titles(picker.uiListView));
		assertEquals("Select your stop:", rowTexts(picker.uiListView, 0).get(0));

		tap(picker.uiListView, 1);
		// Picking a stop finishes the picker; comeBackTo then resumes the timetable so it can show
		// the choice.
		assertTrue(picker.isFinishing());
		comeBackTo(ferry);
		assertEquals(Arrays.asList("Selected departure point is:", "Shute Harbour"), rowTexts(ferry.uiListView, 0));
		tapDate(ferry, 1);
		assertEquals(Arrays.asList("The next scheduled ferry is:", "08:30", "Shute Harbour to Marina"), rowTexts(ferry.uiListView, 1));
		// A heading row and one sailing row, because only one route leaves Shute Harbour.
		assertEquals(2, ferry.uiListView.getAdapter().getCount());

		// Back from one of its sailings keeps the chosen departure point
		tap(ferry.uiListView, 1);
		ActivityHIFerryDetail trip = follow(ferry, ActivityHIFerryDetail.class);
		// Back finishes the trip screen. It is then destroyed and the timetable resumed, so the
		// check sees the state the timetable keeps on return.
		trip.onBackPressed();
		assertTrue(trip.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(trip);
		comeBackTo(ferry);
		assertEquals(Arrays.asList("Selected departure point is:", "Shute Harbour"), rowTexts(ferry.uiListView, 0));
		assertEquals(Arrays.asList("The next scheduled ferry is:", "08:30", "Shute Harbour to Marina"), rowTexts(ferry.uiListView, 1));
	}
}
