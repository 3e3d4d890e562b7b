package com.syvito.common;

import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.DateHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/**
 * Test-only data bundle (the app's own, DAB, is in the android package): its original folder is a
 * temporary one whose database.db has the schema the shipped database has. DB keeps the handle it
 * opens first, so one database serves every test of a run; tests add rows with INSERT OR REPLACE.
 */
public class TestDAB extends AbstractDAB {

	static final String[] SCHEMA = {
		"CREATE TABLE lcore_en (guid TEXT NOT NULL, itype INTEGER NOT NULL DEFAULT 0, checksum TEXT, ltype TEXT,"
			+ " title TEXT, themes TEXT, lat REAL, lon REAL, event_start TEXT, event_end TEXT, neighbourhood TEXT,"
			+ " flags INTEGER DEFAULT 0, fulltext INTEGER DEFAULT 0, d TEXT, PRIMARY KEY (guid, itype))",
		"CREATE TABLE ld_en (guid TEXT PRIMARY KEY, d TEXT)",
		"CREATE VIRTUAL TABLE ltext_en USING fts4 (guid, title, summary, locality, keywords)",
		"CREATE TABLE t2l (tguid TEXT NOT NULL, lguid TEXT NOT NULL, UNIQUE (tguid, lguid))",
	};

	private final File dir;

	private TestDAB(File _dir) {
		dir = _dir;
		instance = this;
		today = DateHelper.isoFormatDate(new Date());
	}

	/** The app's database, made on first use. */
	public static synchronized SQLiteDatabase database() throws Exception {
		if (!(instance instanceof TestDAB)) {
			File dir = Files.createTempDirectory("datalayer").toFile();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "database.db"), null);
			for (String sql : SCHEMA)
				db.execSQL(sql);
			db.close();
			new TestDAB(dir);
		}
		return DB.instance().getWritableDatabase();
	}

	@Override public Object loadImagePath(File _imagePath, LoadImageParamaters _params) { return null; }
	@Override public int getPackageVersionCode() { return 60401; }
	@Override public boolean exists(File _path) { return _path.exists(); }
	@Override public File getOriginalDir() { return dir; }
	@Override public void run() { }
	@Override public void runUpdater() { }
	@Override public void reloadDatabase() { }
	@Override public void unpackDatabase(boolean _inFront) { }
}
