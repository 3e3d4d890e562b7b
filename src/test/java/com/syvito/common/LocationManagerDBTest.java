/*
 * Robolectric tests of how listings and themes read from the database become the app's locations
 * and themes. Before each test, rows for six themes and five listings, two plain and three events
 * dated from today, go into the shared test database and both managers reload. The tests check
 * which themes survive loading, the root and events theme lookups, title and keyword search, how
 * event dates are shown and which events count as nearby.
 */
package com.syvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import com.syvito.StartApp;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Listings and themes loaded from the database the way DAB loads them: listings first, then themes. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerDBTest {

	/**
	 * Event dates are built from this value, so the event tests hold on whatever day the run
	 * happens.
	 */
	static final LocalDate TODAY = StartApp.today();
	/**
	 * Puts the Jazz Festival in next year's March, in the future whatever today is.
	 */
	static final int NEXT_YEAR = TODAY.getYear() + 1;

	@Before
	public void load() throws Exception {
		// One database serves the whole run, so each @Before rewrites the same rows with INSERT OR
		// REPLACE.
		SQLiteDatabase db = TestDAB.database();
		theme(db, "t1", "{\"guid\":\"t1\",\"otitle\":\"Beaches\"}");
		theme(db, "t2", "{\"guid\":\"t2\",\"otitle\":\"Surf\",\"supertheme\":\"t1\"}");
		theme(db, "t4", "{\"guid\":\"t4\",\"otitle\":\"Markets\",\"ltype\":\"event\"}");
		theme(db, "t3", "{\"guid\":\"t3\",\"otitle\":\"Events\",\"ltype\":\"event\"}");
		// t5 has a title but no otitle, and t6 is named by no listing; the first test expects both
		// to be dropped.
		theme(db, "t5", "{\"guid\":\"t5\",\"title\":\"No otitle\"}");
		theme(db, "t6", "{\"guid\":\"t6\",\"otitle\":\"No listings\"}");
		// The keyword "swimming" appears only in l1's detail JSON, which the search test relies
		// on.
		listing(db, "l1", "listing", "Bayview Beach", "t1,t2,t5", null, null, ",\"keywords\":\"swimming\"");
		listing(db, "l2", "listing", "Beacon Hill", "t1", null, null, "");
		// runs only on tomorrow's weekday, from a week ago
		listing(db, "e1", "event", "Night Market", "t4,t3", TODAY.minusDays(7).toString(), null,
			",\"event_days\":\"" + TODAY.plusDays(1).getDayOfWeek().getValue() + "\"");
		// Start and end fall three days apart in one month, so the range text is "Mar 3 - 5, "
		// followed by the year.
		listing(db, "e2", "event", "Jazz Festival", "t3", NEXT_YEAR + "-03-03", NEXT_YEAR + "-03-05", "");
		listing(db, "e3", "event", "Sunrise Yoga", "t3", TODAY.toString(), null, "");
		LocationManagerDB.instance().loadLocations();
		ThemeManagerDB.instance().loadThemes();
	}

	static void theme(SQLiteDatabase _db, String _guid, String _d) {
		// itype 1 marks a theme row; a theme's fields live only in its d JSON.
		_db.execSQL("INSERT OR REPLACE INTO lcore_en (guid, itype, d) VALUES (?, 1, ?)", new Object[] { _guid, _d });
	}

	static void listing(SQLiteDatabase _db, String _guid, String _ltype, String _title, String _themes,
			String _start, String _end, String _more) {
		// itype 0 marks a listing; the indexed columns go here, and every listing sits at the same
		// point, -20.3, 148.9.
		_db.execSQL("INSERT OR REPLACE INTO lcore_en (guid, itype, ltype, title, themes, lat, lon, event_start, event_end)"
			+ " VALUES (?, 0, ?, ?, ?, -20.3, 148.9, ?, ?)", new Object[] { _guid, _ltype, _title, _themes, _start, _end });
		// The detail JSON goes into ld_en; _more is pasted inside the object, so it must be empty
		// or start with a comma, as in {"guid":"l2","title":"Beacon Hill"}.
		_db.execSQL("INSERT OR REPLACE INTO ld_en (guid, d) VALUES (?, ?)", new Object[] { _guid,
			"{\"guid\":\"" + _guid + "\",\"title\":\"" + _title + "\"" + _more + "}" });
	}

	static List<String> titles(List<? extends Location> _ls) {
		List<String> titles = new ArrayList<String>();
		for (Location l : _ls)
			titles.add(l.getTitle());
		return titles;
	}

	static LocationDB location(String _guid) {
		// Listings loaded from the database are expected to be LocationDB, whose event getters the
		// tests call.
		return (LocationDB) LocationManager.instance().findLocationWithGUID(_guid);
	}

	@Test
	public void themesWithoutOtitleOrListingsAreDropped() {
		ThemeManager themes = ThemeManager.instance();
		// Looking up by guid and by title must give the very same object.
		assertSame(themes.getThemeByGUID("t1"), themes.getThemeByTitle("Beaches"));
		assertEquals(Arrays.asList("Bayview Beach", "Beacon Hill"), titles(themes.getThemeByTitle("Beaches").getLocations()));
		assertNull(themes.getThemeByGUID("t5"));
		assertNull(themes.getThemeByTitle("No listings"));
	}

	@Test
	public void tabLookupsPickRootThemesAndTheEventsTheme() {
		ThemeManagerDB themes = ThemeManagerDB.instance();
		// t3 and t4 both have the event ltype; the lookup is expected to give t3, titled Events.
		assertEquals("Events", themes.theme_for_events().getString("otitle", null));
		assertEquals(1, themes.themes_for_listings(false).size());
		assertEquals(2, themes.themes_for_listings(true).size());
	}

	@Test
	public void searchMatchesWordPrefixesSortedByTitle() {
		// Refreshes the full-text data first; "bea" matches the start of a word in both beach
		// titles, while "swim" matches only l1's keyword.
		LocationManager.instance().fullTextUpdate();
		assertEquals(Arrays.asList("Bayview Beach", "Beacon Hill"), titles(LocationManager.instance().findLocationsMatching("bea")));
		assertEquals(Arrays.asList("Bayview Beach"), titles(LocationManager.instance().findLocationsMatching("swim")));
	}

	@Test
	public void eventDaysMoveTheEventToItsNextDay() {
		String tomorrow = TODAY.plusDays(1).toString();
		// e1 began a week ago and runs only on tomorrow's ISO weekday number (Monday 1 to Sunday
		// 7); on a Friday run that is 6, so both getters give Saturday's date.
		assertEquals(tomorrow, location("e1").getEventStartForSort());
		assertEquals(tomorrow, location("e1").getEventStartFormatted());
	}

	@Test
	public void eventTextShowsTheRangeOrToday() {
		assertEquals(NEXT_YEAR + "-03-03", location("e2").getEventStartFormatted());
		assertEquals("Mar 3 - 5, " + NEXT_YEAR, location("e2").getEventInfo());
		assertEquals("Today", location("e3").getEventStartFormatted());
		// An event starting today shows "Today" in both texts rather than a date.
		assertEquals("Today", location("e3").getEventInfo());
	}

	@Test
	public void nearbyLeavesOutFarFutureEvents() {
		List<String> nearby = titles(new ThemeNearby().getLocations());
		assertTrue(nearby.contains("Night Market"));
		// Night Market occurs tomorrow and is included; Jazz Festival, next March, is left out.
		assertFalse(nearby.contains("Jazz Festival"));
	}
}
