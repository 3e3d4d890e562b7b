package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.StartApp.rowTexts;
import static com.syvito.clients.HITransportSteps.sliderDates;
import static com.syvito.StartApp.tap;
import static com.syvito.clients.HITransportSteps.tapDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.DAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.LocationJSON;
import com.syvito.common.LocationManager;
import com.syvito.helper.DateHelper;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;
import org.jsonx.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guests' What's On: the tile opens the first day that still has events, a special event of
 * the day leads the list and opens its page, an event opens its listing; and the schedule rules
 * the event screens rest on (HIScheduleItem).
 */
@RunWith(RobolectricTestRunner.class)
public class HIWhatsOnTest
{
	/** The weekly events of items.sql: listing, title, ISO weekdays, start, end; in time order. */
	static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

	/** The last day of the weekly events of items.sql. */
	static final LocalDate LAST_DAY = LocalDate.parse("2030-12-31");

	static final String[][] WEEKLY = {
			{ "l-whatson-yoga", "Sunrise Yoga", "12457", "06:30", "07:30" },
			{ "l-whatson-volleyball", "Beach Volleyball", "1234567", "16:00", "17:00" },
			{ "l-whatson-trivia", "Trivia Night", "36", "19:30", "21:30" } };

	/**
	 * The events of a day as rows (time badge, title), at the given instant: today those kept (until
	 * their end, or minutesLate past their start if that is later), started ones "Now".
	 */
	static List<List<String>> events(LocalDate day, LocalDateTime at, int minutesLate)
	{
		boolean today = day.equals(at.toLocalDate());
		String now = at.format(HH_MM);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String[] event : WEEKLY)
		{
			if (!event[2].contains("" + day.getDayOfWeek().getValue())) continue;
			String until = LocalTime.parse(event[3]).plusMinutes(minutesLate).format(HH_MM);
			if (until.compareTo(event[4]) < 0) until = event[4];
			if (today && until.compareTo(now) < 0) continue;
			String start = (today && event[3].compareTo(now) < 0) ? "Now" : event[3];
			rows.add(Arrays.asList(start + "\n-" + event[4], event[1]));
		}
		return rows;
	}

	/** The special events of the bundle (l/data/special-events.json) by ISO date. */
	static Map<String, JSONObject> specialEvents() throws Exception
	{
		Map<String, JSONObject> byDate = new HashMap<String, JSONObject>();
		JSONArray events = new JSONArray(new JSONTokener(new FileReader(DAB.instance.getPath("l/data/special-events.json"))));
		for (JSONObject event : ItemJSON.iterateJSONObject(events))
		{
			byDate.put(event.getString("date"), event);
		}
		return byDate;
	}

	/** The rows below the special event, if any: time badge and title, the header on the first. */
	static List<List<String>> eventRows(ListView list, int from)
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = from; i < list.getAdapter().getCount(); i++)
		{
			List<String> texts = rowTexts(list, i);
			if (i == from) assertEquals("Daily Schedule", texts.get(0));
			rows.add(texts.subList(i == from ? 1 : 0, texts.size()));
		}
		return rows;
	}

	ActivityHIWhatsOn openWhatsOn() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiWhatsOnImageButton.performClick();
		return follow(home, ActivityHIWhatsOn.class);
	}

	@Test
	public void whatsOnTileShowsTheFirstDayWithEventsLeft() throws Exception
	{
		LocalDateTime before = LocalDateTime.now();
		ActivityHIWhatsOn whatsOn = openWhatsOn();
		assertEquals("What's On", whatsOn.uiNavTitle.getText().toString());

		// today only while one of its events is not over; the slider then runs day by day, to the last shipped event
		StartApp.assertAtBeforeOrNow(before, now -> {
			LocalDate first = events(now.toLocalDate(), now, 0).isEmpty() ? now.toLocalDate().plusDays(1) : now.toLocalDate();
			List<Date> dates = sliderDates(whatsOn);
			assertEquals(first.isAfter(LAST_DAY), dates.isEmpty());
			if (dates.isEmpty()) return;
			assertEquals(first.toString(), DateHelper.isoFormatDate(dates.get(0)));
			if (first.isBefore(LAST_DAY)) assertEquals(first.plusDays(1).toString(), DateHelper.isoFormatDate(dates.get(1)));
			assertEquals(first.toString(), DateHelper.isoFormatDate(whatsOn.rvAdapter.selectedDate));

			JSONObject special = specialEvents().get(first.toString());
			if (special != null)
			{
				assertEquals(Arrays.asList("Special Events Schedule", special.getString("title")), rowTexts(whatsOn.uiListView, 0));
			}
			assertEquals(events(first, now, 0), eventRows(whatsOn.uiListView, special != null ? 1 : 0));
		});
	}

	@Test
	public void anEntryWithNoDateIsNoDayOfTheSlider() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		ClientData.listing("l-test-daily", "Morning Swim", "t-whatson,t-whatson-all,t-whatson-sport",
			",\"ltype\":\"event\",\"event_schedule\":[{\"title\":\"every day all day\"}]");
		ClientData.reload();
		try
		{
			home.uiWhatsOnImageButton.performClick();
			assertFalse(sliderDates(follow(home, ActivityHIWhatsOn.class)).contains(null));
		}
		finally
		{
			// the database stays for the class's other tests
			LocationManager.instance().removeLocationByGUID("l-test-daily");
			ClientData.reload();
		}
	}

	@Test
	public void aSpecialEventLeadsItsDayAndOpensItsPageAndAnEventItsListing() throws Exception
	{
		LocalDateTime before = LocalDateTime.now();
		ActivityHIWhatsOn whatsOn = openWhatsOn();
		// a special event on the slider's fourth day (or its last), in the bundle's file
		List<Date> dates = sliderDates(whatsOn);
		int position = Math.min(3, dates.size() - 1);
		LocalDate day = LocalDate.parse(DateHelper.isoFormatDate(dates.get(position)));
		Files.writeString(Paths.get(DAB.instance.getPath("l/data/special-events.json")),
				"[{\"date\":\"" + day + "\",\"title\":\"Regatta\",\"url\":\"https://www.resort.example/events/regatta\"}]");
		tapDate(whatsOn, position);

		JSONObject event = specialEvents().get(day.toString());
		assertEquals(Arrays.asList("Special Events Schedule", "Regatta"), rowTexts(whatsOn.uiListView, 0));
		List<List<String>> shown = eventRows(whatsOn.uiListView, 1);
		StartApp.assertAtBeforeOrNow(before, now -> assertEquals(events(day, now, 0), shown));

		tap(whatsOn.uiListView, 0);
		Intent page = shadowOf(whatsOn).getNextStartedActivity();
		assertEquals(ActivityHIWeb.class.getName(), page.getComponent().getClassName());
		assertEquals(event.getString("url"), page.getStringExtra("IKEY_URL"));
		assertEquals(event.getString("title"), page.getStringExtra("IKEY_TITLE"));

		tap(whatsOn.uiListView, 1);
		Intent listing = shadowOf(whatsOn).getNextStartedActivity();
		assertEquals(ActivityHIDetail.class.getName(), listing.getComponent().getClassName());
		String first = shown.get(0).get(1);
		for (String[] weekly : WEEKLY)
		{
			if (weekly[1].equals(first)) assertEquals(weekly[0], listing.getStringExtra("IKEY_LOCATION_GUID"));
		}
	}

	/** A schedule of one listing: entries yesterday, just started, just over, all day, tomorrow. */
	static List<JSONObject> schedule(boolean forwardOnly, int minutesLate) throws Exception
	{
		Calendar tenMinutesAgo = Calendar.getInstance();
		tenMinutesAgo.add(Calendar.MINUTE, -10);
		if (DateHelper.intizeHM(tenMinutesAgo.getTime()) == 0) tenMinutesAgo.add(Calendar.MINUTE, -1); // 0 is "all day"
		String started = "\"event_start\":\"" + DateHelper.isoFormatDate(tenMinutesAgo.getTime()) + "\",\"event_time\":"
				+ DateHelper.intizeHM(tenMinutesAgo.getTime());
		String yesterday = DateHelper.isoFormatDate(DateHelper.addDays(null, -1));
		String tomorrow = DateHelper.isoFormatDate(DateHelper.addDays(null, 1));
		JSONObject d = new JSONObject("{\"guid\":\"l-test\",\"title\":\"Test\",\"event_schedule\":["
				+ "{\"title\":\"yesterday noon\",\"event_start\":\"" + yesterday + "\",\"event_time\":1200},"
				+ "{\"title\":\"yesterday all day\",\"event_start\":\"" + yesterday + "\"},"
				+ "{\"title\":\"started\"," + started + ",\"event_duration\":60,\"event_times\":\"x\",\"event_ends\":\"later\"},"
				+ "{\"title\":\"over 5 minutes ago\"," + started + ",\"event_duration\":5},"
				+ "{\"title\":\"every day all day\"},"
				+ "{\"title\":\"tomorrow\",\"event_start\":\"" + tomorrow + "\",\"event_time\":900,\"event_times\":\"09:00\",\"event_ends\":\"10:00\"}]}");
		return HIScheduleItem.getEventSchedule(new LocationJSON(d), forwardOnly, minutesLate);
	}

	static List<String> titles(List<JSONObject> events)
	{
		List<String> titles = new ArrayList<String>();
		for (JSONObject event : events) titles.add(ItemJSON.getString(event, "title", null));
		return titles;
	}

	@Test
	public void scheduleEntriesAreKeptFromNowOnOrAllButPastAllDayOnes() throws Exception
	{
		HIContentSteps.launch();
		List<JSONObject> forward = schedule(true, 0);
		assertEquals(Arrays.asList("started", "every day all day", "tomorrow"), titles(forward));
		assertEquals("Now\n-later", new HIScheduleItem(forward.get(0)).getString("_annotation", null));
		assertEquals("All Day", new HIScheduleItem(forward.get(1)).getString("_annotation", null));
		assertEquals("09:00\n-10:00", new HIScheduleItem(forward.get(2)).getString("_annotation", null));
		assertEquals(DateHelper.intizeYMD(null) * 10000L, ItemJSON.getLong(forward.get(1), "sort", -1));
		assertEquals(DateHelper.intizeYMD(DateHelper.addDays(null, 1)) * 10000L + 900, ItemJSON.getLong(forward.get(2), "sort", -1));

		// the staff What's On keeps an event 15 minutes past its end
		assertEquals(Arrays.asList("started", "over 5 minutes ago", "every day all day", "tomorrow"), titles(schedule(true, 15)));
		assertEquals(Arrays.asList("yesterday noon", "started", "over 5 minutes ago", "every day all day", "tomorrow"), titles(schedule(false, 0)));
	}
}
