/*
 * Sets up and loads the app's content bundle and owns app-wide helpers for locale, intent objects,
 * analytics and push registration. The constructor registers the single DAB instance, picks the
 * locale, creates the managers and builds every bundle path under a tree keyed by the package
 * version code, then starts a thread running run(). run() copies the database from assets unless a
 * marker for this version exists, unpacks the raw zip resources, merges chunked files, and loads
 * locations and themes. It then sets ready, notifies listeners, registers the push receiver, runs
 * the updater when asked and, once per process, deletes other versions' directories.
 * reloadDatabase repeats that run only while ready is true, so two loads never overlap.
 */
package com.syvito.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.syvito.common.AbstractDAB;
import com.syvito.common.DABIO;
import com.syvito.common.DABUpdateDB;
import com.syvito.common.DB;
import com.syvito.common.ImageManager;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class DAB extends AbstractDAB implements Runnable {

	boolean IF_LOG			= true;
	private boolean pendingReset = false;

	private JSONObject master, appd;
	private String aggregateFile;

	/**
	 * Assigned by the constructor before the single-instance check, so even a rejected second DAB
	 * replaces it; read by the static helpers, so a DAB must be constructed before they run.
	 */
	public static Context context;

	private static String _localeLanguage;	// ie "jp"
	private static Locale _localeLocale;	// ie Locale.JAPAN

	public static String PRECACHE_PATH;

	public static String LOCATIONS_JSON_ORIGINAL_BASE;	// basically ".../D/<dest_id>/locations" (so that you can append "/NN" yourself

	/**
	 * Only the first DAB becomes the instance; a later one logs an error and returns before any
	 * manager or path setup.
	 */
	public DAB(final Context _context) {
		context = _context;
		today = DateHelper.isoFormatDate(new Date());

		if(instance != null && instance != this) {
			LogHelper.error(true, this, "DAB", "serious error - bundle has already been created", "instance=", instance);
			return;
		}
		instance = this;
		// Stays false until run() finishes loading, which also makes reloadDatabase ignore calls
		// made during this first load.
		ready = false;

		/*
		 * Set up the managers and paths here.
		 * All loading and other activities will be handled later on a seperate thread.
		 */
		setUpdateStatus("Creating Managers");

		/**
		 * CRITICAL: App instance must be first!
		 */
		new App(context);
		// Must come after new App because it reads the destination id from App.instance, and the
		// DB locale on the next line depends on its result.
		setupLocale(context);

		DB.instance().setLocale(localeLanguage());

		Translations.load(_context);
		LocationManagerDB.instance();
		ThemeManagerDB.instance();
		LocationManagerDB.instance().setMetric(App.instanceApp.isMetric());

		new T();		// do before app runs...

		dumpPackageSignatures();

		// The version code is the first path segment, so each installed version unpacks into its
		// own tree and never reads files left by an older one.
		ORIGINAL_PATH = DABIO.buildRootPath("" + getPackageVersionCode(), "bundle", "D", App.instance.getDestinationID());
		DABIO.makeDirectory(ORIGINAL_PATH);
		ORIGINAL_LOCATIONS_PATH = DABIO.buildPath(ORIGINAL_PATH, "l");
		DABIO.makeDirectory(ORIGINAL_LOCATIONS_PATH);

		/**
		 * Get rid of any partial updates that probably failed.
		 */
		UPDATING_PATH = DABIO.buildRootPath("" + getPackageVersionCode(), "updating");
		// Anything under the updating root at startup is a download interrupted in an earlier
		// session, so it is removed before any update can begin.
		DABIO.removeDirectory(UPDATING_PATH);
		UPDATING_LOCATIONS_PATH = DABIO.buildPath(UPDATING_PATH, "l");

		// Zap any old updates
		UPDATED_PATH = DABIO.buildRootPath("" + getPackageVersionCode(), "updated");		// the root path for updates that finished downloading
		DABIO.removeDirectory(UPDATED_PATH);
		// Finished updates keep their location files where they were downloaded, so both location
		// paths point at one directory.
		UPDATED_LOCATIONS_PATH = UPDATING_LOCATIONS_PATH;			// same location as the updating locations

		APP_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "app.json");
		CHECKSUM_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "checksums.json");
		LOCATIONS_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "locations.json");
		LOCATIONS_JSON_ORIGINAL_BASE = DABIO.buildPath(ORIGINAL_PATH, "locations");
		THEMES_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "themes.json");
		// Unlike the bundle paths this has no version segment, so annotations outlive app
		// upgrades.
		ANNOTAIONS_PATH = DABIO.buildRootPath("annotations.json");
		PRECACHE_PATH = DABIO.buildPath(ORIGINAL_PATH, "precache");

		/*
		 * kick off DB unzip and load.
		 */
		new Thread(this).start();
	}

	/**
	 * Should be called in main activity's onCreate().
	 */
	public static void createIfNeeded(final Context _context) {
		// Only the first call constructs; every call still passes the new context to the instance.
		if(instance == null) new DAB(_context);
		AbstractDAB.instance.setContext(_context);
	}

	@Override
	public int getPackageVersionCode() {
		try {
			// Returns -1 when the package cannot be found, and the callers then build paths and
			// marker names with "-1" in them.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException x) {
			LogHelper.error(true, DAB.class, "DAB.getPackageVersionCode: unexpected exception -- THIS IS BAD", "x=", x);
			return -1;
		}
	}

	/**
	 * Only replaced with a non-null value, so it keeps the last version any updater run reported.
	 */
	private DABUpdateDB.AndroidMarketVersion androidMarketVersion;

	/**
	 * Runs the database updater and keeps the market version it reports, if any.
	 */
	@Override
	public void runUpdater() {
		DABUpdateDB db = new DABUpdateDB();
		db.run();
		DABUpdateDB.AndroidMarketVersion amv = db.getAndroidMarketVersion();
		if(amv != null) androidMarketVersion = amv;		// save the newest for updating window
	}

	public DABUpdateDB.AndroidMarketVersion getAndroidMarketVersion() { return androidMarketVersion; }

	/**
	 * Reloads the database on a new thread and checks for updates afterwards.
	 * Does nothing while a load is still in progress.
	 */
	@Override
	public synchronized void reloadDatabase() {
		LogHelper.debug(true, this, "reloadDatabase", "called");
		// Setting checkForUpdates makes the new run() end by calling runUpdater once loading is
		// done.
		if(ready == false) return;			// already deactivated
		ready = false;
		checkForUpdates = true;
		new Thread(this).start();
	}


	/**
	 * Unpacks and loads the database, then sets up push and runs the updater if requested.
	 */
	@Override
	public void run() {
		PostHelper.post(getContext(), "DatabaseLoading");
		unpackDatabase(false);						// copy db file from assets to database path (skips if present).
		unpackZip();								// once that is done, unpack the loose zips that could not fit into the database
		// Listeners are notified twice per run: once when the files are in place, and again after
		// locations and themes are loaded and ready is true.
		unpacked = true;
		unpacking = false;
		notifyDataChangedListeners();

		// Any exception while loading is only logged; ready is still set below, so the app is
		// never left waiting on a load that failed.
		try {
			setUpdateStatus("Clean Memory");
			// Memory is scrubbed first so that a reload replaces the loaded locations and themes
			// instead of adding to them.
			LocationManager.instance().scrubMemory();
			ThemeManagerDB.instance().scrubMemory();

			setUpdateStatus("Loading Locations");
			LocationManager.instance().loadLocations();

			setUpdateStatus("Loading Themes");
			ThemeManagerDB.instance().loadThemes();

			updateLocationAndEventDistance();
			ImageManager.setPrecacheDirectory(PRECACHE_PATH);
			LogHelper.debug(true, this, "run", "#locations=", LocationManager.instance().nlocations(), "#themes=", ThemeManagerDB.instance().nthemes());
		} catch (Exception x) {
			LogHelper.error(true, this, "DAB.run: serious error - bad data", x);
		}

		ready = true;
		notifyDataChangedListeners();
		PostHelper.post(getContext(), "DatabaseReady");
		clearUpdateStatus();

		// Runs on every load, including reloads; pushSetup registers the receiver once only.
		pushSetup();

		/**
		 * Garbage collect here to minimize any heap related starvation issues.
		 */
		System.gc();

		/**
		 * Finally, run the updater once the bundle has been loaded.
		 */
		if(checkForUpdates) {
			runUpdater();
		}

		// cleanup_once is static, so other versions' directories are deleted at most once per
		// process, after the first load that gets this far.
		if(cleanup_once) { cleanup_once = false; removeLegacyFiles(); }
	}

	/**
	 * Keeps the object in a process-wide table and puts only its integer key into the intent, so
	 * objects that cannot go into an intent can still reach the next activity. Example: the first
	 * call stores value under 0, writes extra key=0 and moves count to 1.
	 */
	public static void putIntentExtra(final Intent next, final String key, final Object value) {
		if(intentHashtable == null) intentHashtable = new Hashtable<Integer, Object>();
		intentHashtable.put(count, value);
		next.putExtra(key, count);
		count++;
	}

	public static Object popIntentExtra(final Intent next, final String key) {
		// A missing extra reads as -1 and gives null; the entry is removed, so an object can be
		// popped once and a second pop returns null.
		final int x = next.getIntExtra(key, -1);
		if (x == -1 || intentHashtable == null) return null;
		return intentHashtable.remove(x);
	}

	static boolean cleanup_once = true;

	@Override
	public void unpackDatabase(boolean force) {

		// Copies the packaged database to the DB path unless this version's copy is already done.
		// The marker is the DB path plus "." + version code + ".created", e.g. "<db>.42.created"
		// for version 42, so an upgraded app finds no marker and recopies.
		InputStream is = null;
		try {
			is = context.getAssets().open("items.db.wmv");
		} catch (IOException x) {
			LogHelper.error(true, this, "unpackDatabase", "could not open '$ASSETS/items.db.wmv'", "x=", x);
			return;
		}

		String db_dst = DB.instance().getPath();
		String dir = (new File(db_dst)).getParent().toString();
		DABIO.makeDirectory(dir);
		// The working copy sits in the same directory as the target, so the rename below stays
		// within one directory.
		String ndb_dst = dir + "/database.tmp";			// clean copy to work with
		int packageVersionCode = AbstractDAB.instance.getPackageVersionCode();
		File fdb_dst = new File(db_dst);
		File fndb_dst = new File(ndb_dst);
		File sentinel = new File(db_dst + "." + packageVersionCode + ".created");

		LogHelper.debug(true, this, "unpackDatabase",
				"force=", force,
				"sentinel=", sentinel, "exists=", sentinel.isFile(),
				"dbFile=", fdb_dst, "exists=", fdb_dst.isFile(),
				"tmpFile=", fndb_dst, "exists=", fndb_dst.isFile()
				);

		// Both the marker and the database file must exist; a marker without the database still
		// forces a new copy.
		if(sentinel.isFile() && fdb_dst.isFile() && force == false) {
			try { is.close(); } catch (IOException x) { }
			return;
		}

		LogHelper.marker(true);
		LogHelper.debug(true, this, "unpackDatabase", "db_dst=", db_dst, "is=", is);

		fdb_dst.delete(); 		// might not exist

		try {
	        // Copies in 8 KB blocks into the temporary file, not the live path.
	        OutputStream os = new FileOutputStream(ndb_dst); final byte[] b=new byte[8192]; int r;
	        while ((r = is.read(b)) > 0) os.write(b, 0, r);
	        os.flush(); os.close(); is.close();
	        // The database path receives the file only after the whole copy is written, and the
	        // marker is created only after that, so an interrupted copy is redone on the next
	        // launch.
	        fndb_dst.renameTo(fdb_dst);

			sentinel.createNewFile();
	        LogHelper.debug(true, this, "unpackDatabase", "FINISHED");
		} catch (IOException x) {
			LogHelper.error(true, this, "unpackDatabase", "could not copy '$ASSETS/items.db.wmv'", "x=", x);
			return;
		}
	}


	/**
	 * Unpacks the raw zip resources in two passes, "bundle" then "data". Bundle zips go to the
	 * version root and data zips into the destination's "l" directory. Each finished zip leaves a
	 * marker, e.g. version 42, pass "bundle", j=0: resource bundle0 with marker
	 * "bundle-42-0.created".
	 */
	private void unpackZip() {

		int packageVersionCode = AbstractDAB.instance.getPackageVersionCode();
		String storyTitle = "" + packageVersionCode;
		boolean hasZips = false;

		for(int i=0; i<2; i++) {

			String prefix = (i==0) ? "bundle" : "data";		// bundle=highest fidelity

			// Ends at the first index with no raw resource, so zips must be numbered from 0 with
			// no gaps: bundle0, bundle1, and so on.
			for(int j=0; true; j++) {
				String locked = prefix + "-" + packageVersionCode + "-" + j + ".created";

				int id;
				try {
					id = R.raw.class.getField(prefix + j).getInt(R.raw.class);
				} catch (final NoSuchFieldException x) {
					System.err.println("DAM.unpackZip: end[1] at " + j);
					break;
				} catch (final IllegalAccessException x) {
					System.err.println("DAM.unpackZip: end[2] at " + j);
					break;
				}

				// A zip whose marker already exists is skipped, so only new or failed zips are
				// unpacked on later launches.
				File fd = new File(getOriginalDir(), storyTitle + "/" + locked);
				if(fd.isFile()) {
					System.err.println("DAM.unpackZip: zip(" + j + ") is already unpacked");
					continue;
				}
				unpacking = true;
				notifyDataChangedListeners();
				// The status counts from 1, so zip j=0 shows as "bundle-1".
				setUpdateStatus("Unpacking: " + prefix + "-" + (j+1));
				String dir = (i == 0) ? getOriginalDir().toString() + "/" + storyTitle : getOriginalDir().toString() + "/" + storyTitle + "/bundle" + "/D/" + App.instance.getDestinationID() + "/l";
				System.err.println("DAM.unpackZip: zip(" + j + ") -> " + dir);
				hasZips = true;
				// The marker is written only when unzip reports success, so a failed zip is tried
				// again on the next launch.
				boolean success = DABIO.unzip(context.getResources().openRawResource(id), dir);
				if(success) {
					System.err.println("DAM.unpackZip: zip(" + j + ") is now unpacked");
					try {
						fd.createNewFile();
					} catch (IOException x) {
						System.err.println("DAM.unpackZip: unexpected exception creating marker file???: " + fd);
					}
				}
			}

			/****
			 * Join files that were split into chunks.
			 *
			 * These "chunked" files are named "__%02d__*name*" for instance, file "M4/05/M4.mov.gz"
			 * will be stored as two files: "M4/05/__00__M4.mov.gz" and "M4/05/__01__M4.mov.gz"
			 * this method will rejoin them into M4.mov.gz.
			 *
			 * The merge must only be run once all bundle zip files have been unpacked!
			 */

			if(i == 0 && hasZips) {
				// Runs after the bundle pass only when that pass unpacked at least one zip.
				// mergeSplitFiles does not descend into subdirectories, so each directory that can
				// hold chunks is named here.
				mergeSplitFiles(new File(getOriginalDir(), storyTitle + "/bundle/D/" + App.instance.getDestinationID()));
				mergeSplitFiles(new File(getOriginalDir(), storyTitle + "/bundle/D/" + App.instance.getDestinationID() + "/l/media/"));
				mergeSplitFiles(new File(getOriginalDir(), storyTitle + "/bundle/D/" + App.instance.getDestinationID() + "/precache/"));
				mergeSplitFiles(new File(getOriginalDir(), storyTitle + "/bundle/D/" + App.instance.getDestinationID() + "/l/top/"));
			}
		}

		sanityChecks();
	}

	/**
	 * Finds the chunk files ("__NN__name") in root, sorts them and appends them in order
	 * to "name", then deletes the chunks.
	 */

	private void mergeSplitFiles(File root) {
		try {
		int BUFFER = 1024 * 8;
		LogHelper.marker(true);

		if(root == null) { LogHelper.error(true, this, "mergeSplitFiles", "unexpected but not fatal", "root=", root); return; }
		if(!root.isDirectory()) { LogHelper.error(true, this, "mergeSplitFiles", "unexpected - root is not a directory?", "root=", root); return; }

		ArrayList<String> split = new ArrayList<String>();
		File[] entries = root.listFiles();
		for(int i=0; i<entries.length; i++) {
			File entry = entries[i]; if(entry.isFile()) { if(entry.getName().matches("^__[0-9][0-9]__.*$")) split.add(entry.getName()); } else if(entry.isDirectory()) { }
		}

		LogHelper.debug(true, this, "ROOT=", root, "TOMERGE=", split);
		// Sorting by name puts "__00__" before "__01__", so chunks are appended in order.
		Collections.sort(split);

		for(String name : split) {
			// Targets are deleted first because the output below is opened for appending; a copy
			// left from an earlier merge would otherwise get the chunks added to its end.
			File target = new File(root, name.substring(6));
			target.delete();
		}

		for(String name : split) {
			File spl  = new File(root, name);
			File targ = new File(root, name.substring(6));
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			FileInputStream fin = null;
			FileOutputStream fout = null;
			try {
				byte data[] = new byte[BUFFER];
				fin = new FileInputStream(spl);
				in = new BufferedInputStream(fin, BUFFER);
				// Append mode is what joins the chunks: every chunk of one name writes to the end
				// of the same target.
				fout = new FileOutputStream(targ, true);
				out = new BufferedOutputStream(fout, BUFFER);
				int count;
				while( (count = in.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				LogHelper.debug(true, this, "mergeSplitFiles", "from=", spl, "to=", targ);
			} catch (IOException x) {
				LogHelper.error(true, this, "mergeSplitFiles", "exception copying file", "from=", spl, "to=", targ, "x=", x);
			} finally {
				try {in.close();} catch (Exception x2) {}
				try {fin.close();} catch (Exception x2) {}
				try {out.flush(); out.close();} catch (Exception x2) {}
				try {fout.close();} catch (Exception x2) {}
			}
		}

		// Chunks are deleted only after every target has been written.
		for(String name : split) {
			new File(root, name).delete();
		}

		} catch (Exception x) {
			LogHelper.error(true, this, "mergeSplitFiles", "THIS IS BAD", "root=", root, "x=", x);
		}
	}


	private void sanityChecks() { }

	/**
	 * We have to get rid of the old files located in previous versions of the data/bundles
	 * -- be careful!
	 */
	private void removeLegacyFiles() {
		try {
			String name = "" + DAB.instance.getPackageVersionCode();

			File[] files = getOriginalDir().listFiles();
			if(files != null) {
				for(int i=0; i<files.length; i++) {
					File f = files[i];
					if(!StringHelper.isSame(f.getName(), name) && f.isDirectory()) {
						LogHelper.error(true, this, "removeLegacyFiles", "path=", f);
						DABIO.removeDirectory(f);
					}
				}
			}
		} catch (Exception x) {
			LogHelper.error(true, this, "removeLegacyFiles", "x=", x);
		}
	}

	/*
	 * The interface of the database is mostly about mapping "relative" paths ala
	 * "M4/05/M4.gif" into some absolute path.
	 */
	@Override
	public File getOriginalDir() {
		File _dir = null;
		try {
			_dir = context.getExternalFilesDir(null);
		} catch (final NoSuchMethodError x) { /* ignore */ }
		if(_dir == null) {
			_dir = context.getFilesDir();
		}
		return _dir;
	}

	@Override
	public boolean exists(final File _file) {
		if(_file == null) return false;
		return _file.exists();
	}

	/**
	 * Maps a path relative to the destination's bundle directory to its file.
	 */
	@Override
	public File getCurrentFile(final String _pathOrFile) {
		// Example: "M4/05/M4.gif" with version 42 and destination d becomes
		// "42/bundle/D/d/M4/05/M4.gif", which getOriginalFile then resolves.
		int packageVersionCode = AbstractDAB.instance.getPackageVersionCode();
		return getOriginalFile(packageVersionCode + "/bundle" + "/D/" + App.instance.getDestinationID() + "/" + _pathOrFile);
	}

	@Override
	public Object loadImagePath(final File path, LoadImageParamaters lip) {
		if(path == null) return null;
		if(!path.isFile()) return null;

		Context _context = getContext();
		if(_context == null) return null;

		/* The outbound option - sets DPI properly.
		 */
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = _context.getResources().getDisplayMetrics().densityDpi;

		if(lip == null) lip = new LoadImageParamaters();

		try {

			/* Check for @2x var of the named file.  If that fails, then just
			 * go with whatever is passed in.
			 */
			String name2x = path.getName().replaceAll("[.][a-z]*", "@2x$0");
			File f2x = new File(path.getParent(), name2x);

			Bitmap bm = null;
			if(f2x.exists()) {
				// Marking the @2x image as 240 dpi while the target is the device density makes
				// the decoder scale it: a 480 dpi device doubles it and a 240 dpi device leaves it
				// as is. With anySize set the options are not passed, so no scaling happens.
				opts.inDensity = 240;
				opts.inScaled = true;
				final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f2x), 8192);
				if(lip.anySize) bm = BitmapFactory.decodeStream(bis);
				else            bm = BitmapFactory.decodeStream(bis, null, opts);
				bis.close();
			}
			/* If the @2x version failed, try the plain version.  If that fails,
			 * then this method must also fail and return null.
			 */
			if(bm == null) {
				// The plain file is decoded without the density options, so it is not scaled for
				// the screen.
				final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path), 8192);
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
			}

			if(bm == null) return null;

			/* Scale down to maxWidth, keeping the aspect ratio. */
			if(lip.maxWidth > 0 && bm.getWidth() > lip.maxWidth) {
				float ratio = bm.getWidth() / (float)lip.maxWidth;
				int height = (int)(bm.getHeight() / ratio);
				bm = Bitmap.createScaledBitmap(bm, lip.maxWidth, height, false);
			}
			return bm;
		} catch (IOException x) {
			LogHelper.error(this, "DAB.loadImagePath: unexpected IOException: path=" + path, x);
		} catch (Exception x) {
			LogHelper.error(this, "DAB.loadImagePath: unexpected Exception: path=" + path, x);
		} catch (Error x) {
			LogHelper.error(this, "DAB.loadImagePath: unexpected Error: path=" + path, x);
		}
		return null;
	}

	@Override
	public void lateUnpack(final String path, final boolean wait) {
		UnpackManager.lateUnpack(path, wait);
	}

	/**
	 * Shared by putIntentExtra and popIntentExtra; count only grows, so each stored object gets a
	 * fresh key.
	 */
	private static int count;
	private static Hashtable<Integer, Object> intentHashtable;

	public static String localeLanguage() {
		return _localeLanguage;
	}

	public static Locale localeLocale() {
		// Filled lazily only when setupLocale has not set it: "en" maps to US, "zh" to CHINA, "jp"
		// to JAPAN, and anything else to US.
		if(_localeLocale == null) {
			String lang = localeLanguage();
			if     (StringHelper.isSame(lang, "en")) _localeLocale = Locale.US;
			else if(StringHelper.isSame(lang, "zh")) _localeLocale = Locale.CHINA;
			else if(StringHelper.isSame(lang, "jp")) _localeLocale = Locale.JAPAN;
			else _localeLocale = Locale.US;
		}
		return _localeLocale;
	}

	/* Picks the locale language ("en", "zh", "jp" or "fr") from the device language
	 * for destinations that have a localized database; everything else is "en".
	 */
	public static void setupLocale(final Context _context) {
		// Only two destination ids have other languages; device language "ja" is stored as the
		// code "jp", and every other case falls through to "en" with Locale.US.
		Locale _locale = context.getResources().getConfiguration().locale;
		String _language = _locale.getLanguage();
		String _destinationID = App.instance.getDestinationID();

		if(StringHelper.isSame(_destinationID, "norvetro2015")) {
			if(StringHelper.isSame(_language, "ja")) {
				_localeLocale = _locale;
				_localeLanguage = "jp";
			} else
			if(StringHelper.isSame(_language, "zh")) {
				_localeLocale = _locale;
				_localeLanguage = "zh";
			}
		} else
		if(StringHelper.isSame(_destinationID, "pei2014")) {
			if(StringHelper.isSame(_language, "fr")) {
				_localeLocale = _locale;
				_localeLanguage = "fr";
			}
		}

		if(_localeLanguage == null) {
			_localeLocale   = Locale.US;
			_localeLanguage = "en";
		}
		String localeLanguage = _localeLanguage;
		LogHelper.info(DAB.class, "localeLanguage: " + localeLanguage);
	}

	public static String adMobAppID() {
		// Read from the app settings; null when the key is absent.
		return App.instanceApp.getString("adMobAdUnitID", null);
	}

	public static String analyticsUA() {
		return App.instanceApp.getString("GoogleAnalyticsUA", null);
	}

	public static int analyticsPeriod() {
		// Defaults to 15 when the setting is absent.
		return App.instanceApp.getInt("GoogleAnalyticsPeriod", 15);
	}

	private static FirebaseAnalytics firebaseAnalytics;

	public static boolean gUsingAnalytics;
	public static boolean gSentLL;

	/**
	 * Analytics counts as enabled only when a GoogleAnalyticsUA setting exists.
	 */
	synchronized public static void analyticsStart() {
		/* Analytics count as enabled when app.json provides a GoogleAnalyticsUA.
		 * The Firebase instance is created on first use either way.
		 */
		if(analyticsUA() == null) {
			gUsingAnalytics = false;
			LogHelper.error(DAB.class, "Google Analytics not enabled");
		} else
		if(!gUsingAnalytics) {
			gUsingAnalytics = true;
			LogHelper.info(DAB.class, "Google Analytics started");
		}

		// The Firebase instance is created even when analytics is not enabled. Every tracking
		// method calls analyticsTrackEvent, and so analyticsStart, before its own logEvent, which
		// keeps firebaseAnalytics non-null there.
		if(firebaseAnalytics == null)
			firebaseAnalytics = FirebaseAnalytics.getInstance(DAB.context);
	}

	public static void analyticStop() { }

	public static void analyticsTrackGeneral(final String event) {
		analyticsTrackEvent("General", event, "", 0);
	}

	public static void analyticsTrackStart() {
		analyticsTrackEvent("General", "app-started", "Locale." + localeLanguage());

		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "locale");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, localeLanguage());
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
	}

	public static void analyticsTrackLL(final LL ll) {
		// Only the first non-null position per process is sent, rounded to two decimals: 45.12345
		// becomes "45.12".
		if(!gSentLL && ll != null) {
			analyticsTrackEvent("LL", "Update", String.format("%.2f %.2f", ll.latitude, ll.longitude));
			gSentLL = true;
		}
	}

	public static void analyticsTrackLocation(final Location location) {
		if(location != null) {
			analyticsTrackEvent("Location", "Open", "Location." + location.getTitle());
			analyticsTrackLL(location.getLL());

			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_ID, location.getGUID());
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, location.getTitle());
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "location");
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
		}
	}

	public static void analyticsTrackMediaPlay(final Location location, final String path) {
		if(location == null) return;
		analyticsTrackEvent("Location", "MediaPlay", "Location." + location.getTitle());
	}

	public static void analyticsTrackLocation(final Location location, final String action) {
		if(location != null) {
			// Differs from the one-argument form by the "Action." label prefix and by sending
			// action as the content type.
			analyticsTrackEvent("Location", "Open", "Action." + location.getTitle());

			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_ID, location.getGUID());
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, location.getTitle());
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, action);
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
		}
	}

	public static void analyticsTrackTheme(final Theme theme) {
		if(theme != null) {
			analyticsTrackEvent("Theme", "Open", "Theme." + theme.getTitle());

			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_ID, theme.getGUID());
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, theme.getTitle());
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "theme");
			// Themes are logged as item-list views, while locations and tabs are logged as
			// single-item views.
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
		}
	}

	public static void analyticsTrackTab(final AbstractTab tab) {
		if(tab != null) {
			analyticsTrackEvent("Tab", "Open", "Tab." + tab.getTitle());

			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_ID, "tab");
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, tab.getTitle());
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
		}
	}

	public static void analyticsTrackPushOpen(String msg) {
		// unnulled keeps a null message from reaching the event label.
		analyticsTrackEvent("Push", "Open", StringHelper.unnulled(msg));
	}

	public static void analyticsTrackPushSeen(String msg) {
		analyticsTrackEvent("Push", "Seen", StringHelper.unnulled(msg));
	}


	public static void analyticsTrackEvent(final String category, final String action, final String label) {
		analyticsTrackEvent(category, action, label, 0);
	}

	/**
	 * Only makes sure analytics is started; the category, action, label and value are not used
	 * here.
	 */
	public static void analyticsTrackEvent(final String category, final String action, final String label, final int value) {
		analyticsStart();
	}

	/**
	 *
	 * PUSH
	 *
	 */

	public static void dumpPackageSignatures() {
	}

	/**
	 * Kept so that reloads, which call pushSetup again, never register the receiver a second time.
	 */
	private boolean pushReceiverRegistered = false;

	private void pushSetup() {
		// From API 33 a receiver must state whether it is exported; RECEIVER_NOT_EXPORTED means
		// only this app's own broadcasts reach it.
		if(!pushReceiverRegistered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(pushReceiver, new IntentFilter("POST_BROADCAST"), Context.RECEIVER_NOT_EXPORTED);
		} else if(!pushReceiverRegistered) {
			getContext().registerReceiver(pushReceiver, new IntentFilter("POST_BROADCAST"));
		}
		pushReceiverRegistered = true;

		// The token can be null or empty before Firebase has issued one, and then nothing is
		// posted.
		String TOKEN = FirebaseInstanceId.getInstance().getToken();
		LogHelper.debug(true, this, "PUSH.pushSetup", "TOKEN=", FirebaseInstanceId.getInstance().getToken());

		if(StringHelper.isNotEmpty(TOKEN))
			PostHelper.post(context, "PushRegistrationId", TOKEN);
	}

	/**
	 * Reacts only to broadcasts whose IKEY_NOTIFICATION extra is "PushRegistrationId"; every other
	 * post is ignored.
	 */
	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context _context, final Intent _intent) {
			/* Only the push registration id post is handled here */
			String post = _intent.getStringExtra("IKEY_NOTIFICATION");
			if(StringHelper.isSame(post, "PushRegistrationId")) {
				onPostPushRegistrationId(_intent);
			}
		}
	};

	/**
	 * Builds the device record from the intent and device fields, then posts it on a new thread,
	 * because Android forbids network calls on the main thread where onReceive runs.
	 */
	public void onPostPushRegistrationId(final Intent _intent) {
		LogHelper.marker(true);
		LogHelper.debug(true, this, "PUSH.onPostPushRegistrationId");
		// Register this device with the server so that it can be contacted in the future.
		try {
			final JSONObject userd = new JSONObject();

			String id = _intent.getStringExtra("IKEY_VALUE_STRING");
			if(id != null) userd.put("pushToken", id);

			userd.put("destination_id", App.instance.getDestinationID());
			userd.put("device_platform", "android");
			userd.put("push_platform", "android-firebase");

			// The device id may be null, and then the field is left out of the record.
			final String android_id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			if(android_id != null) userd.put("device_udid", android_id);
			userd.put("device_model", android.os.Build.MODEL);
			userd.put("device_systemVersion", android.os.Build.VERSION.RELEASE);
			LogHelper.debug(true, this, "INFO=", userd);

			// The server host is built from the destination id, so each destination registers with
			// its own server.
			final String url = "http://" + App.instance.getDestinationID() + ".guideserver.example/user/";
			new Thread() {
				@Override
				public void run() {
					String result = DABIO.postData(url, userd);
					LogHelper.marker(true);
					LogHelper.debug(true, this, "post result=", result);
				}
			}.start();
		} catch (JSONException x) { /* ignore - unexpected */ }
	}

}
