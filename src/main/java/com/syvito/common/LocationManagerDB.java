/*
 * Keeps an in-memory list of locations read from locale-specific SQLite tables, along with an
 * index from theme GUID to locations and a small cache of parsed detail JSON. loadLocations must
 * run first: it fills the list and the theme index, then sets loaded, which getD,
 * findLocationsMatching and findLocationWithTitle check before using them. Database work is
 * serialized by locking the DB singleton. The search-index rebuild runs inline or on a background
 * thread, and isFullTextUpdating keeps a second rebuild from starting while one runs. Rebuild
 * progress and completion are broadcast through PostHelper.
 */
package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LRUCache;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class LocationManagerDB extends LocationManager
{
	/**
	 * Capacity handed to the LRUCache that getD creates for parsed detail JSON.
	 */
	private static final int MAX_CACHE = 50;
	private static LocationManagerDB singleton;
	/**
	 * Number of loadLocations calls in progress; it is incremented when a load starts, for the
	 * log, and decremented in its finally block.
	 */
	private int loading = 0;
	/**
	 * False while a load runs and true once loadLocations finishes, even if it threw.
	 */
	private boolean loaded = false;
	/**
	 * Set and cleared under this object's monitor, so a rebuild request made while one is running
	 * returns at once.
	 */
	private boolean isFullTextUpdating = false;
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static LocationManagerDB instance()
	{
		if (singleton == null) {
			singleton = new LocationManagerDB();
		}
		return singleton;
	}

	private LocationManagerDB()
	{
	}

	/**
	 * Every loaded location in query order; null before the first load and after scrubMemory.
	 */
	private List<Location> locations;
	/**
	 * Maps each theme GUID to the locations whose themes column lists it; a location is added once
	 * for each listed GUID.
	 */
	private Hashtable<String, List<Location>> tguid2locations;
	/**
	 * Detail JSON by location GUID, created on the first getD call; GUIDs that were not found are
	 * stored with a null value.
	 */
	private LRUCache<String, JSONObject> lguid2location;

	// Scrub any memory associated with the manager
	@Override
	public void scrubMemory()
	{
		// Clearing loaded first makes getD, findLocationsMatching and findLocationWithTitle return
		// early instead of reading the list while it is being cleared.
		loaded = false;
		if (locations != null) {
			for (Location location : locations) {
				location.scrubMemory();
			}
			locations.clear();
			locations = null;
			System.gc();
		}
		// getD recreates its cache on demand, but the theme index comes back only with the next
		// loadLocations.
		tguid2locations = null;
		lguid2location = null;
	}

	// Load the locations
	@Override
	public void loadLocations()
	{
		DB db = DB.instance();
		// Loads, writes and index rebuilds all lock this same DB object, so they never run at the
		// same time.
		synchronized (db) {
			SQLiteDatabase database;
			Cursor cursor;
			
			try {
				loaded = false;
				LogHelper.debug(true, this, "loadLocations", "started", ++loading);
				database = db.getReadableDatabase();
				
				DateHelper.isoFormatDate(new Date());

				locations = new ArrayList<Location>();
				String locale = db.getCurrentLocale();
				// Only rows with itype 0 become locations, and the table name comes from the
				// current locale, so locale "en" reads lcore_en.
				cursor = database.rawQuery("SELECT guid, ltype, title, lat, lon, event_start, event_end, themes, flags" +
										   " FROM lcore_"+locale+" WHERE itype = 0", new String[0]);
				tguid2locations = new Hashtable<String,List<Location>>();
				long time1 = System.currentTimeMillis();
				if (cursor.moveToFirst()) {
					do {
						LocationDB location = new LocationDB(cursor.getString(0), this);
						location.ltype = StringHelper.unnulled(cursor.getString(1), "listing");
						location.title = StringHelper.unnulled(cursor.getString(2), "");
						location.lat = (float)cursor.getDouble(3);
						location.lon = (float)cursor.getDouble(4);
						location.event_start = StringHelper.unnulled(cursor.getString(5), null);
						location.event_end = StringHelper.unnulled(cursor.getString(6), null);
						// The themes column is comma-separated: "a,b" files this location under a
						// and b. A null column becomes "", which splits into one empty GUID, so
						// the location is filed under the key "".
						String[] tguids = StringHelper.unnulled(cursor.getString(7), "").split(",");
						for (int i=0; i<tguids.length; i++) {
							location.theme_guids.add(tguids[i]);
							// add to tguid2locations
							List<Location> locs = tguid2locations.get(tguids[i]);
							if (locs == null) {
								locs = new ArrayList<Location>();
								tguid2locations.put(tguids[i], locs);
							}
							locs.add(location);
						}
						location.flags = cursor.getInt(8);
						locations.add(location);
					} while (cursor.moveToNext());
				}
				cursor.close();
				long time2 = System.currentTimeMillis();
				// The division is done in double, so a load with zero rows logs NaN per row
				// instead of throwing.
				LogHelper.debug(true, this, "Location Loading Stats", "delta=", (time2-time1), "n=", (locations.size()), "per=", ((time2-time1) / (double)locations.size()));

				LogHelper.debug(true, this, "loadLocations", "finished");
			} finally {
				// This runs even when the query throws, so loaded becomes true with whatever list
				// was built so far, while the exception still propagates.
				--loading;
				loaded = true;
			}
		}
	}

	// Update the search index
	@Override
	public void requestFullTextUpdate()
	{
		// Test-and-set under this object's lock so that only one rebuild can be marked as running.
		synchronized (this) {
			if (isFullTextUpdating)
				return;
			isFullTextUpdating = true;
		}
		boolean started = false;
		try {
			final DB ddb = DB.instance();
			// The worker waits for the DB lock before rebuilding, and its finally block clears the
			// flag whether the rebuild succeeds or throws.
			new Thread(new Runnable() {
						public void run() {
							try {
								synchronized (ddb) {
									_fullTextUpdate(ddb);
								}
							} finally {
								synchronized (LocationManagerDB.this) {
									isFullTextUpdating = false;
								}
							}
						}
					}).start();
			started = true;
		} finally {
			// If creating or starting the thread threw, the flag is reset here so later requests
			// are not refused.
			if (!started) {
				synchronized (this) {
					isFullTextUpdating = false;
				}
			}
		}
	}

	// Update the search index
	@Override
	public void fullTextUpdate()
	{
		try {
			synchronized (this) {
				if (isFullTextUpdating)
					return;
				isFullTextUpdating = true;
			}
			// Same guard as requestFullTextUpdate, but the rebuild runs on the calling thread
			// while it holds the DB lock.
			DB db = DB.instance();
			synchronized (db) {
				_fullTextUpdate(db);
			}
		} finally {
			synchronized (this) {
				isFullTextUpdating = false;
			}
		}
	}

	public void fullTextStatus()
	{
		DB db = DB.instance();
		synchronized (db) {
			SQLiteDatabase database = db.getReadableDatabase();
			_fullTextStatus(database);
		}
	}

	/**
	 * Logs how many itype 0 rows have each fulltext value. It takes the open database so it can
	 * run under a lock its caller already holds.
	 */
	public void _fullTextStatus(SQLiteDatabase database)
	{
		LogHelper.debug(true, this, "fullTextStaus");
		String locale = DB.instance().getCurrentLocale();
		Cursor cursor = database.rawQuery("SELECT fulltext, COUNT(*) FROM lcore_"+locale+" WHERE itype = 0 GROUP BY fulltext", new String[0]);
		if (cursor.moveToFirst()) {
			do {
				int fulltext = cursor.getInt(0);
				int count = cursor.getInt(1);
				LogHelper.debug(true, this, "fulltext=", fulltext, "count=", count);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Rebuilds the search index in two phases. Every itype 0 row whose fulltext is not 1 is marked
	 * 2, each marked row's detail JSON is indexed, and then all 2s become 1. A run that stops
	 * partway leaves rows at 2, and the next run selects them again because it marks everything
	 * that is not 1.
	 */
	private void _fullTextUpdate(DB ddb)
	{
		LogHelper.marker(true);
		LogHelper.debug(true, this, "_fullTextUpdate");
		// note: don't use getReadableDatabase, because we are going to update stuff
		SQLiteDatabase database = ddb.getWritableDatabase();

		String locale = DB.instance().getCurrentLocale();
		_fullTextStatus(database);
		Cursor cursor = database
				.rawQuery("UPDATE lcore_" + locale + " SET fulltext = 2 WHERE fulltext != 1 AND itype = 0", new String[0]);
		// Stepping the cursor is what makes rawQuery actually run the UPDATE statement.
		cursor.moveToFirst();
		cursor.close();

		int nrows = 0;
		int totalrow = 0;
		// Joins each marked core row to its detail row by guid. A marked row without a detail row
		// is not indexed, but it is still promoted to 1 at the end.
		String sql = "SELECT ld_"+locale+".d FROM lcore_"+locale+", ld_"+locale+" WHERE lcore_"+locale+".fulltext = 2 AND lcore_"+locale+".guid = ld_"+locale+".guid";
		cursor = database.rawQuery(sql, new String[0]);
		if (cursor.moveToFirst()) {
			nrows = cursor.getCount();
			do {
				totalrow += 1;
				try {
					// A null detail is treated as "{}". A row whose JSON fails to parse is logged
					// and skipped, but it still counts toward totalrow, so progress can read
					// "3/10" after a skip.
					String d = StringHelper.unnulled(cursor.getString(0), "{}");
					JSONObject json = new JSONObject(d);
					ddb.fullTextUpdateLocation(database, json, DB.instance().getCurrentLocale());
					// The null context makes _post fall back to the application context, because
					// this can run on a worker thread.
					PostHelper.postSearchIndexUpdating(null, totalrow+"/"+nrows);
				}
				catch (JSONException e) {
					LogHelper.error(true, this, "ignoring unexpected exception", e);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		LogHelper.debug(true, this, "_fullTextUpdate", "updated #rows=", totalrow);

		cursor = database.rawQuery("UPDATE lcore_" + locale + " SET fulltext = 1 WHERE fulltext = 2", new String[0]);
		cursor.moveToFirst();
		cursor.close();
		PostHelper.postSearchIndexUpdated(null);
	}
	
	@Override
	public boolean isFullTextUpdating()
	{
		return isFullTextUpdating;
	}

	/**
	 * Answers from the cache when it can. Otherwise it reads the row from ld_<locale> by guid,
	 * caches the parsed result and returns it. A missing row or unparsable JSON is cached as null
	 * and returns null.
	 */
	public JSONObject getD(String _guid)
	{
		DB db = DB.instance();
		if (lguid2location == null) {
			lguid2location = new LRUCache<String, JSONObject>(MAX_CACHE);
		}
		JSONObject d = lguid2location.get(_guid);
		if (d != null) {
			return d;
		}
		// While a load is running the call returns null without caching anything, so a later call
		// tries again.
		if (!loaded) {
			LogHelper.error(true, this, "getD", "DB is loading, just return null");
			return null;			
		}
		synchronized (db) {
			SQLiteDatabase database = db.getReadableDatabase();
			String locale = DB.instance().getCurrentLocale();
			Cursor cursor = database.rawQuery("SELECT d FROM ld_"+locale+" WHERE guid = ?", new String[]{_guid});
			boolean found = false;
			if (cursor.moveToFirst()) {
				String s = StringHelper.unnulled(cursor.getString(0), "{}");
				try {
					d = new JSONObject(s);
					lguid2location.put(_guid, d);
					found = true;
				}
				catch (JSONException e) {
					LogHelper.error(true, this, "getD", "guid=", _guid, "Really Didn't Expect This");
				}
			}
			cursor.close();
			if (found) {
				return d;
			}
		}
		lguid2location.put(_guid, null);
		return null;
	}

	/**
	 * Runs a full-text MATCH with the text as a prefix, so "caf" is sent as "caf*". The matching
	 * GUIDs are then used to filter the in-memory list, so only loaded locations are returned,
	 * sorted by title. An SQLite error, such as bad MATCH syntax, is logged and gives an empty
	 * list.
	 */
	@Override
	public List<Location> findLocationsMatching(String _text)
	{
		DB db = DB.instance();

		HashSet<String> lguids = new HashSet<String>();

		if (!loaded) {
			LogHelper.error(true, this, "DB is loading, just return empty list");
			return Collections.emptyList();			
		}
		synchronized (db) {
			SQLiteDatabase database = db.getReadableDatabase();
			String locale = DB.instance().getCurrentLocale();
			Cursor cursor = null;
			try {
				cursor = database.rawQuery("SELECT guid FROM ltext_"+locale+" WHERE ltext_"+locale+" MATCH ?", new String[] { _text+"*" });
				if (cursor.moveToFirst()) {
					do {
						String lguid = StringHelper.unnulled(cursor.getString(0));
						lguids.add(lguid);
					} while(cursor.moveToNext());
				}
			}
			catch (SQLiteException e) {
				LogHelper.error(true, this, "findLocationsMatching", "ignoring unexpected exception=", e);
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// hydrate and sort
		List<Location> matches = new ArrayList<Location>();
		for (Location l : locations) {
			if (lguids.contains(l.getGUID())) {
				matches.add(l);
			}
		}
		Collections.sort(matches, new LocationHelper.TitleComparator());
		return matches;
	}

	// Find locations with the identified Theme
	@Override
	public List<Location> findLocationsWithTheme(Theme _theme)
	{
		// Returns the index's own list, so a caller that modifies the result changes the index
		// too.
		List<Location> tlocations = tguid2locations.get(_theme.getGUID());
		if (tlocations != null) {
			return tlocations;
		}
		return Collections.emptyList();
	}

	@Override
	public Location findLocationWithTitle(String _title)
	{
		DB.instance();
		if (!loaded) {
			LogHelper.error(true, this, "DB is loading, just return empty list");
			return null;
		}
		for (Location l : locations) {
			if (StringHelper.isSame(l.getTitle(), _title)) {
				return l;
			}
		}
		return null;
	}

	// Lookup locations matching the identified Themes
	@Override
	public List<Location> findLocationsWithThemes(List<Theme> _themes)
	{
		// A location must have every given theme to be included, so an empty _themes list matches
		// every location.
		List<Location> rlocations = new ArrayList<Location>();
		for (Location l : locations) {
			boolean matches = true;
			for (Theme t : _themes) {
				if (!l.hasTheme(t)) {
					matches = false;
					break;
				}
			}
			if (matches) {
				rlocations.add(l);
			}
		}
		return rlocations;
	}

	// Find the location with the identified GUID
	@Override
	public Location findLocationWithGUID(String _guid)
	{
		for (Location l : locations) {
			if (StringHelper.isSame(l.getGUID(), _guid)) {
				return l;
			}
		}
		return null;
	}

	@Override
	public List<Location> getLocations()
	{
		// Returns the internal list itself, which is null before the first load.
		return locations;
	}

	@Override
	public Iterable<Location> iterateLocations()
	{
		// The iterator reads the locations field on every call, so after scrubMemory hasNext
		// becomes false. remove does nothing.
		return new Iterable<Location>() {
				public Iterator<Location> iterator() {
					return new Iterator<Location>() {
						int position = 0;
						public boolean hasNext() {
							return (locations != null && position < locations.size());
						}
						public Location next() {
							return locations.get(position++);
						}
						public void remove() {
						}
					};
				}
			};
	}
	
	@Override
	public int nlocations()
	{
		if (locations == null) {
			return 0;
		}
		return locations.size();
	}
	
	/**
	 * Localizes the JSON to the current locale, then writes it to the database only. The in-memory
	 * list and theme index keep their old contents until the next loadLocations. Any exception is
	 * logged and swallowed.
	 */
	@Override
	public void addOrUpdateLocation(JSONObject _ld)
	{
		DB db = DB.instance();
		synchronized (db) {
			try {
				SQLiteDatabase database = db.getWritableDatabase();
				String locale = db.getCurrentLocale();
				ItemJSON.localizeJSONObject(_ld, locale);
				db.addOrUpdateLocation(database, _ld, locale);
			}
			catch (Exception e) {
				LogHelper.error(true, this, "addOrUpdateLocation", "ignoring unexpected exception=", e);
			}
		}
	}
	
	/**
	 * Deletes from the current locale's tables only; the in-memory list keeps the location until
	 * the next load, and failures are logged and swallowed.
	 */
	@Override
	public void removeLocationByGUID(String _guid)
	{
		DB db = DB.instance();
		LogHelper.debug(true, this, "removeLocationByGUID", "guid=", _guid);
		synchronized (db) {
			try {
				SQLiteDatabase database = db.getWritableDatabase();
				String locale = DB.instance().getCurrentLocale();
				db.removeLocationByGUID(database, _guid, locale);
			}
			catch (Exception e) {
				LogHelper.error(true, this, "removeLocationByGUID", "ignoring unexpected exception=", e);
			}
		}
	}
};
