/*
 * Tests the staff build of the app under Robolectric, starting its home from a launcher intent
 * after applying the staff config. startStaffApp builds that home, copying a banner image into the
 * staff bundle folder first. The What's On tests read the screen's rows and compare them with rows
 * that staffRows computes from HIWhatsOnTest.events, starting at firstDay and trimmed with
 * firstOf. The expectations are computed inside StartApp.assertAtBeforeOrNow from the instant it
 * supplies, since the rows depend on the time of day.
 */
package com.syvito.clients;

import static com.syvito.StartApp.comeBackTo;
import static com.syvito.StartApp.follow;
import static com.syvito.StartApp.rowTexts;
import static com.syvito.clients.HITransportSteps.sliderDates;
import static com.syvito.StartApp.tap;
import static com.syvito.clients.HITransportSteps.tapDate;
import static com.syvito.StartApp.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.DateHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The staff app (destination "hie"): its home, started as its launcher starts it, with no drawer;
 * its What's On by activity and day (with the slider's "All Days"), announcements, positions vacant
 * (a config tab), the timetables and the new-version prompt. The themes and listings are those of
 * the shipped database; the bundle ships for norvetro2015 only, so the banner is copied in.
 */
@RunWith(RobolectricTestRunner.class)
public class HIEHomeTest
{
	/**
	 * Uses the default locale, unlike the English-only formatters of HIDetailTest, and is applied
	 * to the first row of each day.
	 */
	static final DateTimeFormatter DAY_HEADER = DateTimeFormatter.ofPattern("EEE, MMM d");

	ActivityHIEHome startStaffApp() throws Exception
	{
		// The config selects the hie destination, database variant 0 and metric units before any
		// screen is built.
		StartApp.createWithConfig("{\"destinationID\":\"hie\",\"db_variant\":0,\"useMetric\":true}");
		assertTrue(App.instanceApp.isHIE());
		File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null); // DAB.getOriginalDir() of this test's app
		// The banner goes into the hie media folder under a directory named by the package version
		// code. REPLACE_EXISTING keeps the copy from failing when the file is already there.
		File banner = new File(files, DAB.instance.getPackageVersionCode() + "/bundle/D/hie/l/media/front-page-logo@2x.jpg");
		banner.getParentFile().mkdirs();
		Files.copy(new File("src/main/bundle/bundle0/bundle/D/norvetro2015/l/media/front-page-logo@2x.jpg").toPath(), banner.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start and resume; settle then runs what that
		// posted.
		ActivityHIEHome home = Robolectric.buildActivity(ActivityHIEHome.class, launcher).setup().get();
		StartApp.settle();
		return home;
	}

	/** The rows of the given days at the instant, a day's header on its first event; today's events kept as the staff screen keeps them (15 minutes late). */
	static List<List<String>> staffRows(LocalDateTime now, LocalDate first, int days, boolean sportOnly)
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int day = 0; day < days; day++)
		{
			boolean firstOfDay = true;
			// A day with no events adds no rows. For example, two days of three and two events
			// give five rows, and only rows 0 and 3 carry a day header.
			for (List<String> event : HIWhatsOnTest.events(first.plusDays(day), now, 15))
			{
				// The Sport list is expected to equal the full list without Trivia Night.
				if (sportOnly && event.get(1).equals("Trivia Night")) continue;
				List<String> row = new ArrayList<String>(event);
				if (firstOfDay) row.add(0, first.plusDays(day).format(DAY_HEADER));
				firstOfDay = false;
				rows.add(row);
			}
		}
		return rows;
	}

	static List<List<String>> shownRows(ListView list, int from, int count)
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		// The loop stops at the adapter's count, so callers pass 99 to take every row from `from`
		// on, leaving out the picker row before it.
		for (int i = from; i < from + count && i < list.getAdapter().getCount(); i++) rows.add(rowTexts(list, i));
		return rows;
	}

	/** The first day with events at the instant: today while one of today's is not over. */
	static LocalDate firstDay(LocalDateTime now)
	{
		// If no event of today is left at the instant, the first day is tomorrow.
		return HIWhatsOnTest.events(now.toLocalDate(), now, 15).isEmpty() ? now.toLocalDate().plusDays(1) : now.toLocalDate();
	}

	/** As many of the shown rows as are expected. */
	static List<List<String>> firstOf(List<List<String>> shown, List<List<String>> expected)
	{
		// Only rows of the computed days are compared. If the screen shows fewer rows than
		// expected, the shorter list makes assertEquals fail.
		return shown.subList(0, Math.min(shown.size(), expected.size()));
	}

	@Test
	public void theStaffHomeListsItsMenuUnderItsBannerWithoutTheDrawer() throws Exception
	{
		ActivityHIEHome home = startStaffApp();

		assertEquals(Arrays.asList("What's On", "Today’s Island Shuttle Timetable", "Today’s Ferry Timetable", "Airport Arrival and Departures",
				"Announcements", "Weather", "Live Music", "Positions Vacant", "Social Media", "Map"), titles(home.uiListView));
		assertTrue(home.uiBannerImageView.getDrawable() != null);
		assertFalse(home.uiOpenCloseButton.isShown());
		assertNull(home.uiDrawerListView.getAdapter());
	}

	@Test
	public void whatsOnShowsAllStaffActivitiesAndThePickerSwitchesToAnother() throws Exception
	{
		ActivityHIEHome home = startStaffApp();
		LocalDateTime before = LocalDateTime.now();
		tap(home.uiListView, 0);
		ActivityHIEWhatsOn whatsOn = follow(home, ActivityHIEWhatsOn.class);

		assertEquals("All Staff Activities", whatsOn.uiNavTitle.getText().toString());
		// Row 0 is the picker row, so the events start at row 1.
		assertEquals(Arrays.asList("Select Activity:", "All Staff Activities"), rowTexts(whatsOn.uiListView, 0));
		List<List<String>> all = shownRows(whatsOn.uiListView, 1, 99);
		assertFalse(whatsOn.uiOpenCloseButton.isShown());

		tap(whatsOn.uiListView, 0);
		ActivityHIEWhatsOnSelect picker = follow(whatsOn, ActivityHIEWhatsOnSelect.class);
		assertEquals("Select activity", picker.uiNavTitle.getText().toString());
		assertEquals(Arrays.asList("All Staff Activities", "Sport"), titles(picker.uiListView));
		tap(picker.uiListView, 1);
		assertTrue(picker.isFinishing());

		comeBackTo(whatsOn);
		assertEquals("Sport", whatsOn.uiNavTitle.getText().toString());
		assertEquals(Arrays.asList("Select Activity:", "Sport"), rowTexts(whatsOn.uiListView, 0));
		List<List<String>> sport = shownRows(whatsOn.uiListView, 1, 99);
		StartApp.assertAtBeforeOrNow(before, now -> {
			// Both the full list and the Sport list are checked only over their first day.
			assertEquals(staffRows(now, firstDay(now), 1, false), firstOf(all, staffRows(now, firstDay(now), 1, false)));
			assertEquals(staffRows(now, firstDay(now), 1, true), firstOf(sport, staffRows(now, firstDay(now), 1, true)));
		});
	}

	@Test
	public void allDaysListsEachDayUnderItsDateAndADateListsThatDay() throws Exception
	{
		ActivityHIEHome home = startStaffApp();
		LocalDateTime before = LocalDateTime.now();
		tap(home.uiListView, 0);
		ActivityHIEWhatsOn whatsOn = follow(home, ActivityHIEWhatsOn.class);
		List<Date> dates = sliderDates(whatsOn);
		// The slider's first date is the epoch, labelled All Days, and index 1 holds the first
		// real day.
		assertTrue(DateHelper.isEpoch(dates.get(0)));

		assertEquals("All\nDays", tapDate(whatsOn, 0));
		List<List<String>> allDays = shownRows(whatsOn.uiListView, 1, 99);
		tapDate(whatsOn, 2);
		List<List<String>> secondDay = shownRows(whatsOn.uiListView, 1, 99);
		StartApp.assertAtBeforeOrNow(before, now -> {
			// The slider's first real day is the first day that still has events.
			assertEquals(firstDay(now).toString(), DateHelper.isoFormatDate(dates.get(1)));
			assertEquals(staffRows(now, firstDay(now), 3, false), firstOf(allDays, staffRows(now, firstDay(now), 3, false)));
			// A single date lists only its own day, so the whole list is compared, not a prefix.
			assertEquals(staffRows(now, firstDay(now).plusDays(1), 1, false), secondDay);
		});
	}

	@Test
	public void announcementsListTheStaffAnnouncements() throws Exception
	{
		ActivityHIEHome home = startStaffApp();
		tap(home.uiListView, 4);
		ActivityHIEAnnouncements announcements = follow(home, ActivityHIEAnnouncements.class);

		assertEquals(Arrays.asList("New Uniforms", "Staff Barbecue"), titles(announcements.uiListView));
		assertEquals("Staff Announcements", announcements.uiNavTitle.getText().toString());
		tap(announcements.uiListView, 1);
		Intent detail = shadowOf(announcements).getNextStartedActivity();
		assertEquals(ActivityHIDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("l-staff-bbq", detail.getStringExtra("IKEY_LOCATION_GUID"));
	}

	@Test
	public void aPositionsVacantTabListsPositionsAndThePickerNarrowsThem() throws Exception
	{
		ActivityHIEHome home = startStaffApp();
		// The tab is built from its JSON description and started on the home, as a config tab
		// would be.
		AbstractTab.createTab(new JSONObject("{\"id\":\"HIEJobsTab\",\"title\":\"Positions Vacant\"}")).startActivity(home);
		ActivityHIEJobs jobs = follow(home, ActivityHIEJobs.class);

		assertEquals(Arrays.asList("Select Category", "All Positions"), rowTexts(jobs.uiListView, 0));
		// Row 1 carries the section header before the first position.
		assertEquals(Arrays.asList("Positions vacant", "Chef de Partie"), rowTexts(jobs.uiListView, 1));
		assertEquals(Arrays.asList("All Positions", "Chef de Partie", "Groundskeeper"), titles(jobs.uiListView));

		tap(jobs.uiListView, 0);
		ActivityHIEJobsSelect picker = follow(jobs, ActivityHIEJobsSelect.class);
		assertEquals("Select category", picker.uiNavTitle.getText().toString());
		assertEquals(Arrays.asList("All Positions", "Hospitality"), titles(picker.uiListView));
		tap(picker.uiListView, 1);
		comeBackTo(jobs);
		// Picking Hospitality puts it in the picker row and keeps only its positions.
		assertEquals(Arrays.asList("Hospitality", "Chef de Partie"), titles(jobs.uiListView));

		tap(jobs.uiListView, 1);
		Intent detail = shadowOf(jobs).getNextStartedActivity();
		assertEquals(ActivityHIDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("l-job-chef", detail.getStringExtra("IKEY_LOCATION_GUID"));
	}

	@Test
	public void aNewerAppVersionIsOfferedOnTheHome() throws Exception
	{
		ActivityHIEHome home = startStaffApp();
		// The dialog count is taken first, so that only the prompt's dialog is counted below.
		int shown = ShadowDialog.getShownDialogs().size();
		// as the updater posts it when the server's android_available_code is higher
		PostHelper.postVersionAvailable(null, DAB.instance.getPackageVersionCode() + 1);
		StartApp.settle();
		comeBackTo(home);

		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("A new version of the Staff App is available", shadowOf(prompt).getMessage().toString());
		// The negative button opens the staff download page through a VIEW intent.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartApp.settle();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.island-resort.example/staff-app", download.getDataString());

		comeBackTo(home);
		// Coming back to the home again does not show the prompt a second time.
		assertEquals("shown once", shown + 1, ShadowDialog.getShownDialogs().size());
	}
}
