/*
 * Tests the shuttle timetable built on the shipped bus listings. The bus tile opens the timetable,
 * row 0 opens a stop picker, a departure row opens its route, and the buttons start the map and
 * tracking screens. Expected departures come from the three constant lists, one per stop and
 * route, filtered by leftToday() against a given instant. The screen reads the clock when it
 * opens, so clock-dependent checks go through StartApp.assertAtBeforeOrNow with the instant taken
 * before opening. The date slider is driven through HITransportSteps. The one test that renames a
 * theme restores it in finally.
 */
package com.syvito.clients;

import static com.syvito.StartApp.comeBackTo;
import static com.syvito.StartApp.follow;
import static com.syvito.StartApp.row;
import static com.syvito.StartApp.rowTexts;
import static com.syvito.clients.HITransportSteps.sliderDates;
import static com.syvito.StartApp.tap;
import static com.syvito.clients.HITransportSteps.tapDate;
import static com.syvito.StartApp.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.StartApp;
import com.syvito.helper.DateHelper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shuttle timetable: the bus tile opens it on a stop, the picker changes the stop, a departure
 * opens its route, the buttons open the map and the tracking page. Departures are those of the
 * shipped "Bus Schedule" listings (items.sql), which run every day.
 */
@RunWith(RobolectricTestRunner.class)
public class HIBusTest
{
	/**
	 * Airport Stop departures, all on the blue route.
	 */
	static final List<String> AIRPORT = Arrays.asList("08:45", "12:45", "17:45", "23:45");
	/**
	 * Marina Village Stop's green route, every three hours from 07:05.
	 */
	static final List<String> MARINA_GREEN = Arrays.asList("07:05", "10:05", "13:05", "16:05", "19:05", "22:05");
	/**
	 * Marina Village Stop's blue route, each fifteen minutes before an airport departure.
	 */
	static final List<String> MARINA_BLUE = Arrays.asList("08:30", "12:30", "17:30", "23:30");

	ActivityHIBus openBusTimetable() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiBusImageButton.performClick();
		return follow(home, ActivityHIBus.class);
	}

	/** The departures left on the day of the instant: those from its minute on, the green route only from 07:00. */
	static List<String> leftToday(LocalDateTime at, List<String> blue, List<String> green)
	{
		// Times compare as HH:mm strings, which sort in time order because both fields are
		// zero-padded.
		String now = at.format(DateTimeFormatter.ofPattern("HH:mm"));
		List<String> left = new ArrayList<String>();
		// A departure at the current minute still counts as left: at 12:45, 12:45 stays.
		for (String time : blue) if (time.compareTo(now) >= 0) left.add(time);
		// Green times count only once the clock is at or past 07:00, so at 06:30 none are left
		// though all are later.
		for (String time : green) if (time.compareTo(now) >= 0 && now.compareTo("07:00") >= 0) left.add(time);
		// Merges both routes in time order: for Marina at 12:00 this gives 12:30, 13:05, 16:05,
		// 17:30 and so on.
		Collections.sort(left);
		return left;
	}

	/** The time badges of the rows from the given one on. */
	static List<String> badges(ListView list, int from)
	{
		List<String> badges = new ArrayList<String>();
		// Each row's time badge is its _annotation value, read from row `from` to the adapter's
		// end.
		for (int i = from; i < list.getAdapter().getCount(); i++) badges.add(row(list, i).getString("_annotation", null));
		return badges;
	}

	@Test
	public void busTileShowsTheFirstStopWithItsDeparturesLeftToday() throws Exception
	{
		LocalDateTime before = LocalDateTime.now();
		ActivityHIBus bus = openBusTimetable();

		// no position known: the stops go by title
		assertEquals(Arrays.asList("Please select your shuttle stop", "Airport Stop"), rowTexts(bus.uiListView, 0));
		assertEquals("Bus Schedule", bus.uiNavTitle.getText().toString());
		List<Date> dates = sliderDates(bus);
		// The slider holds fourteen dates.
		assertEquals(14, dates.size());
		StartApp.assertAtBeforeOrNow(before, now -> {
			List<String> left = leftToday(now, AIRPORT, Collections.<String>emptyList());
			assertEquals(left, badges(bus.uiListView, 1));
			// Late in the day no departure may be left, and then the next-shuttle row is not
			// checked.
			if (!left.isEmpty())
			{
				assertEquals(Arrays.asList("The next shuttle is timetabled to depart at:", left.get(0), "Blue Shuttle Route"), rowTexts(bus.uiListView, 1));
			}
			// the slider offers two weeks from today, today selected
			for (int i = 0; i < 14; i++)
			{
				assertEquals(now.toLocalDate().plusDays(i).toString(), DateHelper.isoFormatDate(dates.get(i)));
			}
			assertEquals(now.toLocalDate().toString(), DateHelper.isoFormatDate(bus.rvAdapter.selectedDate));
		});
	}

	@Test
	public void aChosenStopShowsItsDeparturesLeftTodayAndAllOnTheNextDay() throws Exception
	{
		LocalDateTime before = LocalDateTime.now();
		ActivityHIBus bus = openBusTimetable();
		// Row 0 of the timetable opens the stop picker.
		tap(bus.uiListView, 0);
		ActivityHIBusSelect picker = follow(bus, ActivityHIBusSelect.class);
		assertEquals(Arrays.asList("Airport Stop", "Marina Village Stop", "Resort Centre Stop"), titles(picker.uiListView));
		assertEquals("Select your stop:", rowTexts(picker.uiListView, 0).get(0));

		tap(picker.uiListView, 1);
		// Choosing a stop finishes the picker.
		assertTrue(picker.isFinishing());
		// Brings the timetable back to the front after the picker closes.
		comeBackTo(bus);
		assertEquals(Arrays.asList("Your selected shuttle stop is:", "Marina Village Stop"), rowTexts(bus.uiListView, 0));
		// Read before the date changes, for comparison with what was left today.
		List<String> today = badges(bus.uiListView, 1);

		// Choosing tomorrow shows every departure of that day, whatever the time now.
		String day = tapDate(bus, 1);
		StartApp.assertAtBeforeOrNow(before, now -> {
			assertEquals(leftToday(now, MARINA_BLUE, MARINA_GREEN), today);
			// The returned label starts with tomorrow's three-letter weekday.
			assertTrue(day, day.startsWith(DateHelper.formatWeekday3(DateHelper.parseIsoDate(now.toLocalDate().plusDays(1).toString()))));
		});
		List<String> all = new ArrayList<String>(MARINA_BLUE);
		all.addAll(MARINA_GREEN);
		Collections.sort(all);
		assertEquals(all, badges(bus.uiListView, 1));
		// Tomorrow's first departure is the green 07:05, ahead of the blue 08:30.
		assertEquals(Arrays.asList("The next shuttle is timetabled to depart at:", "07:05", "Green Shuttle Route"), rowTexts(bus.uiListView, 1));
	}

	@Test
	public void aDepartureShowsItsRouteFromThatDepartureOn() throws Exception
	{
		ActivityHIBus bus = openBusTimetable();
		// Tomorrow is chosen so the first departure, 08:45 from the airport, is listed whatever
		// the time now.
		tapDate(bus, 1);
		tap(bus.uiListView, 1);
		ActivityHIBusDetail route = follow(bus, ActivityHIBusDetail.class);

		assertEquals(Arrays.asList("Blue Shuttle Route from 08:45", "08:45", "Airport Stop"), rowTexts(route.uiListView, 0));
		// From 08:45 on, the route interleaves the airport and marina blue times: 08:45, 12:30,
		// 12:45 and so on to 23:45.
		assertEquals(Arrays.asList("08:45", "12:30", "12:45", "17:30", "17:45", "23:30", "23:45"), badges(route.uiListView, 0));
		assertEquals(Arrays.asList("Airport Stop", "Marina Village Stop", "Airport Stop", "Marina Village Stop", "Airport Stop",
				"Marina Village Stop", "Airport Stop"), titles(route.uiListView));
	}

	@Test
	public void withNoBusScheduleThemeADateIsStillChosen() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		// an update renames the theme that the timetable looks up
		ClientData.theme("t-bus", "Shuttle Times", ",\"otitle\":\"Shuttle Times\"");
		ClientData.reload();
		try
		{
			home.uiBusImageButton.performClick();
			ActivityHIBus bus = follow(home, ActivityHIBus.class);
			tapDate(bus, 1);
			assertEquals(sliderDates(bus).get(1), bus.rvAdapter.selectedDate);
		}
		finally
		{
			// the database stays for the class's other tests
			ClientData.theme("t-bus", "Bus Schedule", ",\"otitle\":\"Bus Schedule\",\"sort\":6,\"imagePath\":\"l/media/black_category_shuttlebus.png\"");
			ClientData.reload();
		}
	}

	@Test
	public void theButtonsOpenTheShuttleMapAndTheTrackingPage() throws Exception
	{
		ActivityHIBus bus = openBusTimetable();
		bus.uiRightButton.performClick();
		Intent map = shadowOf(bus).getNextStartedActivity();
		assertEquals(ActivityHIMap.class.getName(), map.getComponent().getClassName());
		// The map is opened on the Bus Schedule theme, passed by title.
		assertEquals("Bus Schedule", map.getStringExtra("IKEY_THEME_TITLE"));

		assertTrue(bus.uiTrackShuttleButton.isShown());
		assertEquals("Click here to Track My Shuttle", bus.uiTrackShuttleButton.getText().toString());
		bus.uiTrackShuttleButton.performClick();
		Intent tracking = shadowOf(bus).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tracking.getAction());
		assertEquals("https://trackmyshuttle.com/a/hamilton/q", tracking.getDataString());
	}
}
