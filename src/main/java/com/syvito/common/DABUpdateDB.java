/*
 * Runs one update cycle for the local guide database. It downloads a checksums JSON and compares
 * it with the stored copy. When the master checksum has changed, it walks three sections
 * (locations, themes and files). For each section it compares the new per-key checksums with those
 * queried from the local DB, fetches changed items from web APIs or downloads changed files, and
 * removes items that have vanished. It then copies the new checksums over the old file and deletes
 * zip files. _run chains checkChecksums, doSectionDeltas and cleanup, stopping at the first non-GO
 * result, and new_checksumd carries state between the steps.
 */
package com.syvito.common;

import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class DABUpdateDB extends AbstractDABUpdate
{
	/**
	 * Subfolder under AbstractDAB.ORIGINAL_PATH whose listed .zip entries cleanup removes.
	 */
	public static final String DIR_L = "l";

	/**
	 * The stored checksums file that each new download is compared against. It is overwritten only
	 * by cleanup, after every section succeeded, so a failed cycle sees the same change again next
	 * time.
	 */
	public static final String FILE_CHECKSUMS = "checksums.json";
	public static final String FILE_NEW_CHECKSUMS = "checksums-new.json";
	public static final String FILE_THEMES = "themes.json";

	public static final String SECTION_LOCATIOND = "locationd";
	public static final String SECTION_THEMED = "themed";
	public static final String SECTION_FILED = "filed";

	/**
	 * Processing order for doSectionDeltas; each name is also the key of that section's object in
	 * the checksums JSON.
	 */
	public static final String[] sections = new String[]{ SECTION_LOCATIOND, SECTION_THEMED, SECTION_FILED };

	String TEST_1 = "http://updates-b.travelguide.example/testupdates/test.1/";
	String TEST_2 = "http://updates-b.travelguide.example/testupdates/test.2/";
	String TEST_3 = "http://updates-b.travelguide.example/testupdates/test.3/";
	String TEST_4 = "http://updates-b.travelguide.example/testupdates/test.4/";
	String TEST_5 = "http://updates-b.travelguide.example/testupdates/test.5/";
	String TEST_6 = "http://updates-b.travelguide.example/testupdates/test.6/";

	/**
	 * When non-empty, makeURL uses this as its base instead of the destination-derived update
	 * host; the TEST_n fields are values it can hold.
	 */
	String TEST = null;

	/**
	 * Adds DABIO.FLAG_VERBOSE to download_flags in _run and gates the verbose debug logging.
	 */
	boolean VERBOSE = true;

	/**
	 * Makes _run return before any work, so androidMarketVersion is not recomputed either.
	 */
	boolean FORCE_STOP = false;

	boolean FORCE_IGNORE_CREATED = false; //set true to ignore new_checksums.created field
	boolean FORCE_IGNORE_MASTER_CHECKSUM = false; //set true to ignore new_checksums.master_checksum field

	/**
	 * Set by checkChecksums; if that step fails before loading them, they keep the value of an
	 * earlier run on this instance, or null.
	 */
	JSONObject new_checksumd = null;
	JSONObject old_checksumd = null;

	/**
	 * Flags for the checksums download; _run ORs the verbose flag in, which persists on the field
	 * across runs.
	 */
	int download_flags = 31;

	/**
	 * Builds a URL as base plus "/" and each piece in order; without TEST the base is derived from
	 * the destination ID and db_variant, so makeURL("a", "b") ends in "/D/<variant>/a/b".
	 */
	public String makeURL(String ... _pieces)
	{
		StringBuffer z_path = new StringBuffer();

		if (StringHelper.isNotEmpty(TEST))
		{
			z_path.append(TEST);
		}
		else
		{
			z_path.append("http://");
			z_path.append(AbstractApp.instance.getDestinationID());
			z_path.append(".updates.travelguide.example/");
			z_path.append(AbstractApp.instance.getDestinationID());
			z_path.append("/D/" + AbstractApp.instance.db_variant());
		}

		for (String piece : _pieces)
		{
			z_path.append("/");
			z_path.append(piece);
		}

		return(z_path.toString());
	}

	/**
	 * Local counterpart of makeURL: makePath("l") yields ORIGINAL_PATH + "/l".
	 */
	public String makePath(String ... _pieces)
	{
		StringBuffer z_path = new StringBuffer(AbstractDAB.ORIGINAL_PATH);

		for (String piece : _pieces)
		{
			z_path.append("/");
			z_path.append(piece);
		}

		return(z_path.toString());
	}

	/**
	 * Null until _run has finished, and null when the checksums lacked a non-zero android_code,
	 * android_version or android_url.
	 */
	public AndroidMarketVersion getAndroidMarketVersion()
	{
		return(androidMarketVersion);
	}
	private AndroidMarketVersion androidMarketVersion;

	@Override
	public void _run()
	{
		LogHelper.marker(true);
		LogHelper.debug(true, this, "DABUpdateDB._run: started");
		
		// ORed in at each run; it does nothing extra when already set.
		if(VERBOSE)
			download_flags |= DABIO.FLAG_VERBOSE;
		
		if (FORCE_STOP)
		{
			LogHelper.error(true, this, "FORCE_STOP " + "is set - stopping");
			return;
		}
		else
		{
			AbstractDAB.instance.setUpdateStatus("Starting update cycle");
			// Termination is checked before each step so a shutting-down app does no further
			// network or DB work.
			if (!AbstractDAB.instance.isTerminating())
			{
				_sleepIfBusy();
				// STOP (nothing new) and ERROR are treated alike here: the cycle just ends with a
				// log line.
				Result result = this.checkChecksums();
				if (result != Result.GO)
				{
					LogHelper.debug(true, this, "QUIT - because checkChecksums=" + result);
				}
				else
				{
					_sleepIfBusy();
					if (!AbstractDAB.instance.isTerminating())
					{
						result = this.doSectionDeltas();
						if (result != Result.GO)
						{
							LogHelper.debug(true, this, "QUIT - because this.updateSections=" + result);
						}
						else
						{
							_sleepIfBusy();
							// Runs only after all section deltas succeeded, so the stored
							// checksums advance only when the DB matches them.
							result = this.cleanup();
							if (result != Result.GO)
							{
								LogHelper.debug(true, this, "QUIT - because this.cleanup=" + result);
							}
							else
							{
								_sleepIfBusy();
								LogHelper.debug(true, this, "calling databaseHasBeenUpdated");
								// Reached only when checkChecksums, doSectionDeltas and cleanup
								// all returned GO.
								this.databaseHasBeenUpdated();
							}
						}
					}
				}
			}
		}

		{
			// Runs for every outcome except FORCE_STOP, reading whatever new_checksumd currently
			// holds.
			this.androidMarketVersion = new AndroidMarketVersion();

			if (this.new_checksumd != null)
			{
				this.androidMarketVersion.code = ItemJSON.getInt(this.new_checksumd, "android_code", 0);
				this.androidMarketVersion.version = ItemJSON.getString(this.new_checksumd, "android_version", null);
				this.androidMarketVersion.url = ItemJSON.getString(this.new_checksumd, "android_url", null);
			}

			// All three fields must be usable; otherwise the field is reset to null so callers
			// need only one null test.
			if (this.androidMarketVersion.code == 0 || StringHelper.isEmpty(this.androidMarketVersion.version) || StringHelper.isEmpty(this.androidMarketVersion.url))
			{
				this.androidMarketVersion = null;
			}
		}

		LogHelper.debug(true, this, "finished");
	}

	public static class AndroidMarketVersion
	{
		public String version;
		public String url;
		public int code;

		@Override
		public String toString()
		{
			return("AndroidMarketVersion[version=" + this.version + ";code=" + this.code + ";url=" + this.url + "]");
		}
	}

	/**
	 * GO means continue to the next step; STOP means nothing to do or the app is terminating;
	 * ERROR means a failure.
	 */
	enum Result
	{
		GO, STOP, ERROR
	}

	/**
	* Downloads the new checksums file and compares it with the stored one.
	* Returns STOP when the new file is older than the stored one or the
	* master checksum is unchanged, GO when there is work to do.
	*/
	@SuppressWarnings ("unchecked")
	public Result checkChecksums()
	{
		// Also returns ERROR when the download fails or either JSON file cannot be loaded.
		AbstractDAB.instance.setUpdateStatus("updating: download checksums");

		// UNCHANGED still proceeds, because the previously downloaded new-checksums file is then
		// compared again.
		switch (DABIO.loadFromURLIntoFile(makeURL(FILE_CHECKSUMS), makePath(FILE_NEW_CHECKSUMS), download_flags))
		{
			case UPDATED:
				LogHelper.debug(VERBOSE, this, "checkChecksums", "new_checksums updated", "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS));
				break;
			case UNCHANGED:
				LogHelper.debug(VERBOSE, this, "checkChecksums", "new_checksums unchanged", "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS));
				break;
			default:
			{
				LogHelper.error(true, this, "checkChecksums", "new_checksums download failed", "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS));
				return(Result.ERROR);
			}
		}

		AbstractDAB.instance.setUpdateStatus("updating: processing checksums");
		// The stored file must load; a null here ends every cycle with ERROR.
		old_checksumd = DABIO.loadJSONObjectFromFile(makePath(DABUpdateDB.FILE_CHECKSUMS));
		if (old_checksumd == null)
		{
			LogHelper.error(true, this, "checkChecksums", "PROBLEM: this.old_checksumd is empty", "file=", makePath(DABUpdateDB.FILE_CHECKSUMS));
			return(Result.ERROR);
		}

		new_checksumd = DABIO.loadJSONObjectFromFile(makePath(FILE_NEW_CHECKSUMS));
		if (new_checksumd == null)
		{
			LogHelper.error(true, this, "checkChecksums", "PROBLEM: this.new_checksumd is empty", "file=", makePath(FILE_NEW_CHECKSUMS));
			return(Result.ERROR);
		}

		{
			// Posted before the created and master checks, so the notice goes out even when the
			// cycle then stops.
			int android_version_code = ItemJSON.getInt(this.new_checksumd, "android_available_code", 0);
			if (android_version_code > 0)
				PostHelper.postVersionAvailable(null, android_version_code);
		}

		if (FORCE_IGNORE_CREATED)
		{
			LogHelper.error(true, this, "checkChecksums", "debug flag " + "FORCE_IGNORE_CREATED " + "is set - not for production!");
		}
		else
		{
			// Both values pass through unnulled and are compared with StringHelper.compareTo; only
			// a strictly smaller new value stops, while an equal one falls through to the master
			// check.
			String old_created = StringHelper.unnulled(ItemJSON.getString(this.old_checksumd, "created", null));
			String new_created = StringHelper.unnulled(ItemJSON.getString(this.new_checksumd, "created", null));

			if (StringHelper.compareTo(new_created, old_created) < 0)
			{
				LogHelper.debug(true, this, "checkChecksums", "new checksums.created" + " is OUT-OF-DATE", "old_created=", old_created, "new_created=", new_created);
				return(Result.STOP);
			}

			LogHelper.debug(VERBOSE, this, "checkChecksums", "new checksums.created" + " is GOOD", "old_created=", old_created, "new_created=", new_created);
		}

		if (FORCE_IGNORE_MASTER_CHECKSUM)
		{
			LogHelper.error(true, this, "checkChecksums", "debug flag " + "FORCE_IGNORE_MASTER_CHECKSUM " + "is set - not for production!");
		}
		else
		{
			String old_master_checksum = StringHelper.unnulled(ItemJSON.getString(this.old_checksumd, "master_checksum", null));
			String new_master_checksum = StringHelper.unnulled(ItemJSON.getString(this.new_checksumd, "master_checksum", null));

			// Equal master checksums mean no section has changed, so the section work is skipped
			// entirely.
			if (StringHelper.isSame(new_master_checksum, old_master_checksum))
			{
				LogHelper.debug(VERBOSE, this, "checkChecksums", "new checksums.master_checksum" + " is UNCHANGED - we're finished", "old_master_checksum=", old_master_checksum, "new_master_checksum=", new_master_checksum);
				return(Result.STOP);
			}

			LogHelper.debug(true, this, "checkChecksums", "new checksums.master_checksum" + " is CHANGED - we've work to do", "old_master_checksum=", old_master_checksum, "new_master_checksum=", new_master_checksum);
		}

		return(Result.GO);
	}

	@SuppressWarnings ("unchecked")
	public Result doSectionDeltas()
	{
		LogHelper.debug(VERBOSE, this, "doSectionDeltas", "started");
		try
		{
			boolean some_work_to_do = false;

			// The label lets the section loop be continued from the nested if-chains and the
			// synchronized block.
			SectionLoop:
			for (String section : sections)
			{
				AbstractDAB.instance.setUpdateStatus("updating: section: " + section);

				LogHelper.debug(VERBOSE, this, "doSectionDeltas", "section=", section);

				if (AbstractDAB.instance.isTerminating())
					return Result.STOP;

				// A section absent from the new checksums is skipped, not treated as an error.
				JSONObject new_sectiond = ItemJSON.getJSONObject(this.new_checksumd, section);
				if (new_sectiond == null)
				{
					LogHelper.error(true, this, "doSectionDeltas", "BIG PROBLEM: this.new_checksumd.sectiond is empty???", "section=", section);
					continue SectionLoop;
				}
				// Maps the section name to the DB item type used to query its stored checksums.
				int itype = -1;
				if (StringHelper.isSame(section, SECTION_LOCATIOND))
					itype = DB.ITYPE_LISTING;
				else
					if (StringHelper.isSame(section, SECTION_THEMED))
						itype = DB.ITYPE_THEME;
					else
						if (StringHelper.isSame(section, SECTION_FILED))
							itype = DB.ITYPE_FILE;
						else
						{
							LogHelper.error(true, this, "doSectionDeltas", "UNEXPECTED unknown section - ignoring", "section=", section);
							continue SectionLoop;
						}
				LogHelper.debug(true, this, "doSectionDeltas", "section=", section, "itype=", itype);
				DB db = DB.instance();
				String current_locale = db.getCurrentLocale();
				SQLiteDatabase readable_db = db.getReadableDatabase();
				HashMap<String, String> old_sectiond;
				_sleepIfBusy();
				// The checksum query runs under the DB monitor, the same lock updateSectionFiled
				// holds while writing.
				synchronized (db)
				{
					old_sectiond = DB.instance().queryChecksums(readable_db, current_locale, itype);
					if (old_sectiond == null)
					{
						LogHelper.error(true, this, "doSectionDeltas", "BIG PROBLEM: this.old_checksumd.sectiond is empty???", "section=", section);
						continue SectionLoop;
					}
				}

				/**
				*	check for differences and put changed keys in list
				*/
				List<String> changed_keys = new ArrayList<String>();
				// Collects the hashed file keys for the later removal pass, since the DB keys file
				// rows by that hashed form.
				Set<String> new_filed_keys = new HashSet<String>();
				{
					String key;
					String new_checksum;
					boolean logged_null_warning = false;
					// First pass: every key in the new section whose checksum differs from the
					// local one goes into changed_keys.
					for (Iterator<String> keys = new_sectiond.iterator(); keys.hasNext();)
					{
						key = keys.next();

						if (AbstractDAB.instance.isTerminating())
							return Result.STOP;

						// Entries with a null checksum are skipped; only the first one in a
						// section logs both maps in full.
						new_checksum = ItemJSON.getStringForKey(new_sectiond, key,null);
						if (new_checksum == null)
						{
							// unlikely but just in case
							LogHelper.debug(true, this, "doSectionDeltas(update)", "MINOR PROBLEM: checksum was null for guid - don't expect this to happen?", "section=", section, "guid=", key, "has_key=",
								new_sectiond.has(key), "inner=", new_sectiond.map.get(key));
							if (!logged_null_warning)
							{
								logged_null_warning = true;
								LogHelper.debug(true, this, "old_sectiond=", old_sectiond, "new_sectiond=", new_sectiond);
							}
							continue;
						}

						String old_checksum = null;
						// For files, the lookup uses guid2guid(MD5(name)), but the raw name goes
						// into changed_keys because updateSectionFiled needs it to build the URL
						// and path.
						if(itype == DB.ITYPE_FILE)
						{
							// file checksums are stored in the db under guid2guid(MD5(name))
							String key_md5md5 = StringHelper.guid2guid(StringHelper.MD5(key));
							new_filed_keys.add(key_md5md5);
							old_checksum = old_sectiond.get(key_md5md5);
						}
						else
						{
							// HashMap.get returns null for a key with no local entry, so new items
							// reach the comparison with a null old_checksum.
							old_checksum = old_sectiond.get(key);
						}

						if (StringHelper.isSame(new_checksum, old_checksum))
							continue;

						LogHelper.debug(true, this, "section=", section, "guid=", key, "old_checksum=", old_checksum, "new_checksum=", new_checksum);

						changed_keys.add(key);
					}
				}
				// Updates run before removals within each section. Any non-GO result returns at
				// once, leaving later sections untouched and cleanup skipped.
				if (!changed_keys.isEmpty())
				{
					// we've something to do
					some_work_to_do = true;
					Result result = Result.GO;
					if (StringHelper.isSame(section, SECTION_LOCATIOND))
						result = this.updateSectionLocationd(changed_keys);
					else
						if (StringHelper.isSame(section, SECTION_FILED))
							result = this.updateSectionFiled(changed_keys);
						else
							if (StringHelper.isSame(section, SECTION_THEMED))
								result = this.updateSectionThemed(changed_keys);
							else
								LogHelper.error(true, this, "doSectionDeltas", "DEC24", "section=", section, "WHAT?????");

					if (result != Result.GO)
					{
						return result;
					}
				}

				_sleepIfBusy();

				/**
				*	check for missing items and put their keys in list
				*/
				List<String> missing_keys = new ArrayList<String>();
				{
					Map.Entry<String, String> entry;
					String key;
					// Second pass: each local key with no counterpart in the new section is
					// collected for removal.
					for (Iterator<Map.Entry<String, String>> entries = old_sectiond.entrySet().iterator(); entries.hasNext();)
					{
						if (AbstractDAB.instance.isTerminating())
							return Result.STOP;

						entry = entries.next();
						key = entry.getKey();

						if (entry.getValue() == null)
						{
							//unlikely but just in case
							LogHelper.debug(true, this, "doSectionDeltas(remove)", "MINOR PROBLEM: checksum was null for guid - don't expect this to happen?", "section=", section, "guid=",key);
							continue;
						}

						// File keys are compared in hashed form against new_filed_keys; other keys
						// count as missing when the new section has no value or an empty value for
						// them.
						if (itype == DB.ITYPE_FILE)
						{
							if (!new_filed_keys.contains(key))
								missing_keys.add(key);
						}
						else if (StringHelper.isEmpty(ItemJSON.getStringForKey(new_sectiond, key, null)))
						{
							missing_keys.add(key);
						}
					}
				}
				if (!missing_keys.isEmpty())
				{
					some_work_to_do = true;
					Result result = Result.GO;
					if (StringHelper.isSame(section, SECTION_LOCATIOND))
						result = this.deleteSectionLocationd(missing_keys);
					else
						if (StringHelper.isSame(section, SECTION_FILED))
							result = this.deleteSectionFiled(missing_keys);
						else
							if (StringHelper.isSame(section, SECTION_THEMED))
								result = this.deleteSectionThemed(missing_keys);
							else
								LogHelper.error(true, this, "doSectionDeltas", "DEC24", "section=", section, "WHAT?????");

					if (result != Result.GO)
					{
						return result;
					}
				}
			}

			// GO only if some section had changes or removals. A changed master checksum with no
			// differing keys yields STOP, so cleanup does not copy the new file.
			return(some_work_to_do ? Result.GO : Result.STOP);
		}
		finally
		{
			LogHelper.debug(VERBOSE, this, "doSectionDeltas", "finished");
		}
	}


	/**
	 * Fetches changed listings in batches of 100 GUIDs; for example, 250 GUIDs give the ranges
	 * 0-100, 100-200 and 200-250. A null batch response returns ERROR, but earlier batches stay
	 * applied.
	 */
	public Result updateSectionLocationd(List<String> _guids)
	{
		LogHelper.debug(false, this, "updateSectionLocationd", "guids=", _guids);

		int istart = 0;
		int iend;
		JSONArray lds;
		JSONObject ld;
		while (istart < _guids.size())
		{
			iend = istart + 100;
			// Clamps the last batch so subList never passes the list end.
			if (iend >= _guids.size()) iend = _guids.size();
			List<String> guids1 = _guids.subList(istart, iend);

			_sleepIfBusy();

			// The batch is sent as a comma-joined guids query parameter on the locations API.
			String url = this.dbUpdateLocationsURL() + "?" + "guids=" + StringHelper.join(guids1, ",");

			AbstractDAB.instance.setUpdateStatus("updating listings: " + istart + '-' + iend + " of " + _guids.size());

			lds = DABIO.loadJSONArrayFromURL(url);

			_sleepIfBusy();

			LogHelper.debug(false, this, "updateSectionLocationd", "url=", url, "lds=", lds);

			if (lds == null)
				return Result.ERROR;

			for (int i = 0; i < lds.length(); i++)
			{
				try
				{
					ld = lds.getJSONObject(i);
					// entries without guid or title are skipped via JSONException
					ld.getString("guid");
					ld.getString("title");

					_sleepIfBusy();

					LocationManager.instance().addOrUpdateLocation(ld);

					LogHelper.debug(true, this, "updateSectionLocationd", "updated", "guid=", ld.getString("guid"), "creating=", AbstractDAB.activityCreatingCount());

					// Progress shows the batch range plus istart + i, the overall index of the
					// current entry.
					AbstractDAB.instance.setUpdateStatus("updating listing: " + istart + '-' + iend + '/' + (istart + i) + " of " + _guids.size());
				}
				catch (JSONException e)
				{
					LogHelper.error(true, this, "updateSectionLocationd", "unexpected exception", e);
				}
			}
			istart = iend;
		}

		return Result.GO;
	}


	/**
	 * Same batching as updateSectionLocationd, but entries are not checked before adding; a theme
	 * without guid or title is still passed to addOrUpdateTheme before the log line throws.
	 */
	public Result updateSectionThemed(List<String> _guids)
	{
		LogHelper.debug(false, this, "updateSectionThemed", "guids=", _guids);

		int istart = 0;
		int iend;
		JSONArray tds;
		JSONObject td;
		while (istart < _guids.size())
		{
			iend = istart + 100;
			if (iend >= _guids.size()) iend = _guids.size();
			List<String> guids1 = _guids.subList(istart, iend);

			_sleepIfBusy();

			String url = this.dbUpdateThemesURL() + "?" + "guids=" + StringHelper.join(guids1, ",");

			AbstractDAB.instance.setUpdateStatus("updating themes: " + istart + '-' + iend + " of " + _guids.size());

			tds = DABIO.loadJSONArrayFromURL(url);

			_sleepIfBusy();

			LogHelper.debug(true, this, "updateSectionThemed", "url=", url, "tds=", tds);

			if (tds == null)
				return Result.ERROR;

			for (int i = 0; i < tds.length(); i++)
			{
				try
				{
					td = tds.getJSONObject(i);

					_sleepIfBusy();

					ThemeManager.instance().addOrUpdateTheme(td);

					LogHelper.debug(true, this, "updateSectionThemed", "updated", "guid=", td.getString("guid"), "title=", td.getString("title"));

					AbstractDAB.instance.setUpdateStatus("updating theme: " + istart + '-' + iend + '/' + (istart + i) + " of " + _guids.size());
				}
				catch (JSONException e)
				{
					LogHelper.error(true, this, "updateSectionThemed", "unexpected exception", e);
				}
			}

			istart = iend;
		}

		return Result.GO;
	}


	/**
	 * Removes listings one by one, pausing when busy, and always returns GO.
	 */
	public Result deleteSectionLocationd(List<String> _guids)
	{
		LogHelper.debug(true, this, "deleteSectionLocationd", "guids=", _guids);

		for (String guid : _guids)
		{
			_sleepIfBusy();

			LocationManager.instance().removeLocationByGUID(guid);
		}

		return Result.GO;
	}


	/**
	 * Removes themes one by one, pausing when busy, and always returns GO.
	 */
	public Result deleteSectionThemed(List<String> _guids)
	{
		LogHelper.debug(true, this, "deleteSectionThemed", "guids=", _guids);

		for (String guid : _guids)
		{
			_sleepIfBusy();

			ThemeManager.instance().removeThemeByGUID(guid);
		}

		return Result.GO;
	}


	/**
	 * Downloads each changed file to the same relative path under ORIGINAL_PATH and records its
	 * checksum in the DB. The first download error or exception returns ERROR; files handled
	 * before stay recorded.
	 */
	@SuppressWarnings ("unchecked")
	public Result updateSectionFiled(List<String> _names)
	{
		LogHelper.debug(false, this, "updateSectionFiled", "names=", _names);
		JSONObject section = ItemJSON.getJSONObject(this.new_checksumd, SECTION_FILED);
		if (section == null)
		{
			LogHelper.error(true, this, "updateSectionFiled", "BIG PROBLEM: this.new_checksumd.sectiond is empty???", "section=", SECTION_FILED);
			return Result.ERROR;
		}
		else
		{
			DB db = DB.instance();

			String name, checksum;
			String src_url;
			String dst_path;

			for (Iterator<String> iter = _names.iterator(); iter.hasNext();)
			{
				name = iter.next();

				checksum = null;
				try
				{
					// getString throws for a missing name, leaving checksum null so the name is
					// logged and skipped.
					checksum = section.getString(name);
				}
				catch (Exception e)
				{
					LogHelper.error(true, this, "updateSectionFiled", "ignoring unexpected exception=", e);
				}

				if (checksum == null)
				{
					LogHelper.error(true, this, "updateSectionFiled", "UNEXPECTED!", "name=", name, "checksum=", checksum);
				}
				else if (!_isRelativeName(name))
				{
					LogHelper.error(true, this, "updateSectionFiled", "name leaves the data folder - ignoring", "name=", name);
				}
				else
				{
					_sleepIfBusy();

					// The DB monitor is held across the download and the write, so other code
					// synchronizing on db waits for the download to finish.
					synchronized (db)
					{
						try
						{
							SQLiteDatabase db_create = db.getWritableDatabase();

							src_url = this.makeURL(name);
							dst_path = this.makePath(name);
							LogHelper.debug(true, this, "DOWNLOAD", "src_url=", src_url, "dst_file=", dst_path);
							AbstractDAB.instance.setUpdateStatus("updating file: " + name);

							// Only ERROR stops the loop; any other download result still records
							// the new checksum.
							if (DABIO.loadFromURLIntoFile(src_url, dst_path, 22) == DABIO.DownloadResult.ERROR)
							{
								LogHelper.error(true, this, "updateSectionFiled", "error downloading file -- stopping", "name=", name, "checksum=", checksum, "src_url=", src_url, "dst_file=", dst_path);
								return Result.ERROR;
							}

							db.addOrUpdateFile(db_create, name, checksum);
						}
						catch (Exception e)
						{
							LogHelper.error(true, this, "updateSectionFiled", "unexpected exception -- stopping", "name=", name, "exception=", e);
							return Result.ERROR;
						}
					}

					try
					{
						// A 75 ms pause between files.
						Thread.sleep(75, 0);
					}
					catch (InterruptedException e)
					{
						//ignored
					}
				}
			}
		}

		return Result.GO;
	}


	public Result deleteSectionFiled(List<String> _names)
	{
		return(Result.GO);
	}


	/**
	 * Base of the listings API; updateSectionLocationd appends the guids query.
	 */
	public String dbUpdateLocationsURL()
	{
		return( "http://" + AbstractApp.instance.getDestinationID() + ".travelguide.example/api/locations/" );
	}


	/**
	 * Base of the themes API; updateSectionThemed appends the guids query.
	 */
	public String dbUpdateThemesURL()
	{
		return( "http://" + AbstractApp.instance.getDestinationID() + ".travelguide.example/api/themes/" );
	}


	/**
	 * Copies the new checksums over the stored file, so the next checkChecksums compares against
	 * this cycle's data. A failed copy returns ERROR, and then no zip files are removed.
	 */
	public Result cleanup()
	{
		String from_file = makePath(FILE_NEW_CHECKSUMS);
		String to_file = makePath(FILE_CHECKSUMS);

		AbstractDAB.instance.setUpdateStatus("Copy new checksums");

		if (!DABIO.copyFile(from_file, to_file))
		{
			LogHelper.error(true, this, "cleanup", "could not rename files", "from_file=", from_file, "to_file=", to_file);
			return Result.ERROR;
		}

		AbstractDAB.instance.setUpdateStatus("Cleanup ZIP");

		String[] zipFiles = DABIO.listDirectory( makePath(DIR_L));
		for(int i = 0; i < zipFiles.length; i++)
		{
			// Only entries ending in .zip are passed to removeFile; the others are left alone.
			if(zipFiles[i].endsWith(".zip"))
			{
				LogHelper.debug(VERBOSE, this, "cleanup", "delete zipfile=", zipFiles[i]);
				DABIO.removeFile(zipFiles[i]);
			}
		}

		LogHelper.debug(true, this, "cleanup", "new checksums is in place - ready to relaunch DB", "from_file=", from_file, "to_file=", to_file);

		AbstractDAB.instance.setUpdateStatus("Post cleanup");

		return Result.GO;
	}

	/**
	 * Splits on both "/" and "\" and rejects an empty name or any ".." segment: "img/a.png"
	 * passes, while "img/../x" and "a\..\b" fail.
	 */
	private static boolean _isRelativeName(String _name)
	{
		if (StringHelper.isEmpty(_name))
			return false;

		for (String segment : _name.split("[/\\\\]"))
		{
			if (segment.equals(".."))
				return false;
		}

		return true;
	}

	/**
	 * Pauses once for 250 ms when an activity is being created, rather than waiting until none is;
	 * an interrupt just ends the pause early.
	 */
	private void _sleepIfBusy()
	{
		try
		{
			if (AbstractDAB.activityCreatingCount() > 0)
			{
				Thread.sleep(250);
			}
		}
		catch (InterruptedException e)
		{
			// ignore
		}
	}
}
