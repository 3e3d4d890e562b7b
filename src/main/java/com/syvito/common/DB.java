/*
 * Keeps one shared SQLite connection to a database file and writes listing, theme and file items
 * into per-locale tables. getWritableDatabase opens the file lazily and, if it cannot be opened,
 * has AbstractDAB unpack it again and tries once more; callers then pass the returned
 * SQLiteDatabase into the add, update and remove methods. A listing is spread over lcore_<locale>
 * (searchable columns), ld_<locale> (its full JSON), ltext_<locale> (text fields, written
 * separately by fullTextUpdateLocation) and t2l (theme links), while themes and files live only in
 * lcore rows told apart by itype. Every write runs inside synchronized(this), so writes through
 * one DB object do not interleave.
 */
package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.HashMap;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class DB {
    /**
     * Values for the fulltext column of lcore rows; addOrUpdateLocation always writes FULLTEXT_NO.
     */
    public final static int FULLTEXT_NO = 0;
    public final static int FULLTEXT_YES = 1;
    public final static int FULLTEXT_COOKING = 2;

    //
    // itypes
    //
    
    public final static int ITYPE_LISTING = 0;
    /**
     * The itype values also appear as the literals 0, 1 and 2 in the DELETE statements of the
     * three remove methods, so changing one here means changing it there too.
     */
    public final static int ITYPE_THEME = 1;
    public final static int ITYPE_FILE = 2;

    //
    // flags
    //

    public final static int FLAG_INACCURATE = 0x0000001;
    /**
     * Bits OR-ed into the flags column: the first three come from booleans in a listing's JSON,
     * FLAG_THEME and FLAG_SUPERTHEME are set by addOrUpdateTheme, and FLAG_FILE by
     * addOrUpdateFile.
     */
    public final static int FLAG_FEATURED = 0x0000002;
    public final static int FLAG_IGNORE_IN_NEARBY = 0x0000004;
    public final static int FLAG_THEME = 0x0000010;
    public final static int FLAG_SUPERTHEME = 0x0000020;
    public final static int FLAG_FILE = 0x0000040;

    
    /**
     * Kept by instance(); the constructor is public, but db below is static, so every DB object
     * shares the same open connection.
     */
    private static DB singleton = null;
    private static int DATABASE_VERSION;
    /**
     * Opened once by getWritableDatabase and not closed in this class; null means either not yet
     * opened or the last open attempt failed.
     */
    private static SQLiteDatabase db = null;
    private static final String DATABASE_NAME = "database.db";

    /**
     * Stored for callers through getCurrentLocale; the methods below take the locale as an
     * argument instead of reading this field.
     */
    private String locale = "en";
    public void setLocale(String _locale) {
        locale = _locale;
    }
    public String getCurrentLocale() {
        return locale;
    }
    
    /**
     * Creates the DB on first call, and the constructor reads the package version code from
     * AbstractDAB.instance, so that instance must already exist.
     */
    public static DB instance() {
        if(singleton == null)
            singleton = new DB();
        return singleton;
    }
    
    public DB() {
        DATABASE_VERSION = AbstractDAB.instance.getPackageVersionCode();
    }
    
    public String getPath() {
        return AbstractDAB.instance.getOriginalDir().toString() + "/" + DATABASE_NAME;
    }
    
    /**
     * Returns the same read-write connection as getWritableDatabase, including its retry behaviour
     * and possible null result.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase(true);
    }
    
    /**
     * Opens the database on the first call only; later calls return the cached connection without
     * checking the file. When the open throws SQLiteCantOpenDatabaseException and _retry is true,
     * it has AbstractDAB unpack the database again and calls itself once with _retry false, so a
     * second failure returns null instead of looping. Other SQLite exceptions are not caught here,
     * and callers must handle a null result.
     */
    public synchronized SQLiteDatabase getWritableDatabase(boolean _retry) {
        if(db == null) {
            String path = getPath();
            
            LogHelper.marker(true);
            LogHelper.debug(true, this, "getWritableDatabase called",
                    "path=", path);
            
            
            try {
                db = SQLiteDatabase.openDatabase(
                    path,
                    null,
                    SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteCantOpenDatabaseException x) {
                LogHelper.marker(true);
                LogHelper.debug(true, this, "getWritableDatabase",
                        "SQL CORRUPTED");
                LogHelper.debug(true, this, "getWritableDatabase",
                        "x=", x);
                LogHelper.debug(true, this, "getWritableDatabase",
                        "retry=", _retry);
                // Keeps db null after the failed open, so a later call attempts the open again.
                db = null;
                if(_retry) {
                    AbstractDAB.instance.unpackDatabase(true);
                    return getWritableDatabase(false);
                } else {
                    return null;
                }
            }

            // Writes the table names of the opened file to the debug log; it changes no state.
            Cursor cursor = db.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table'", new String[] {});
            if (cursor.moveToFirst()) {
                do {
                    LogHelper.debug(true, this,
                            "cursor=", StringHelper.unnulled(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
                
            LogHelper.debug(true, this,
                    "getWritableDatabase done");
        }

        return db;
    }
    
    /**
     * Removes every trace of one listing: its lcore row (itype 0 only, so a theme or file with the
     * same guid stays), its t2l links where it is the lguid, and its ld and ltext rows. _locale is
     * concatenated into the table names, so it must name tables that exist, as en gives lcore_en.
     */
    public void removeLocationByGUID(
        SQLiteDatabase _db, 
        String _guid,
        String _locale) 
    {
        synchronized (this) {
            // TODO: only apply to location tables

            _db.execSQL(
                "DELETE FROM lcore_" + _locale + " WHERE guid = ? AND itype = 0",
                new Object[] {_guid});

            _db.execSQL(
                    "DELETE FROM t2l WHERE lguid = ?",
                    new Object[] {_guid});

            _db.execSQL(
                    "DELETE FROM ld_" + _locale + " WHERE guid = ?",
                    new Object[] {_guid});

            _db.execSQL(
                    "DELETE FROM ltext_" + _locale + " WHERE guid = ?",
                    new Object[] {_guid});
        }
    }
    
    /**
     * Writes one listing from its JSON into three places: an lcore row with extracted columns, an
     * ld row holding the whole JSON text, and one t2l row per theme. INSERT OR REPLACE lets the
     * same guid be sent again to update it, provided the schema makes guid a key. The ltext row is
     * not written here; fullTextUpdateLocation does that.
     */
    public void addOrUpdateLocation(SQLiteDatabase _db, JSONObject _json, String _locale) {
        synchronized (this) {
            String sql = 
                    "INSERT OR REPLACE INTO lcore_" + _locale + 
                    "("+
                    " guid," +
                    " itype," +
                    " checksum," +
                    " ltype," +
                    " title," +
                    " themes," +
                    " lat," +
                    " lon," +
                    " event_start," +
                    " event_end," +
                    " neighbourhood," +
                    " flags," +
                    " fulltext," +
                    " d"+
                    " )"+
                    "VALUES"+
                    " ( "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?" +
                    " )" ;

            // Joins the themes array into one comma-separated string for the themes column, e.g.
            // ["a","b"] becomes "a,b"; a missing array gives an empty string and an element that
            // cannot be read as a string is skipped.
            StringBuffer _themes = new StringBuffer();
            JSONArray themes = ItemJSON.getJSONArray(_json, "themes");
            if(themes != null) {
                int ct = themes.length();
                for(int i = 0 ; i < ct ; i ++) {
                    try {
                        String theme = themes.getString(i);
                        if(i > 0)
                            _themes.append(",");
                        _themes.append(theme);
                    } catch (JSONException x) {
                    }
                }
            }

            // Each true boolean adds its bit; for example featured and ignore_in_nearby both true
            // give 0x2 | 0x4 = 6, and absent keys count as false.
            int flags = 0;
            flags |= ItemJSON.getBoolean(_json, "inaccurate", false) ? FLAG_INACCURATE : 0;
            flags |= ItemJSON.getBoolean(_json, "featured", false) ? FLAG_FEATURED : 0;
            flags |= ItemJSON.getBoolean(_json, "ignore_in_nearby", false) ? FLAG_IGNORE_IN_NEARBY : 0;
            
            // The order must match the column list above. Missing keys fall back to defaults:
            // empty guid and title, null checksum and event dates, ltype listing, and lat and lon
            // 0. neighbourhood is always empty and d is always null for listings, since the full
            // JSON goes to ld instead.
            Object[] args = new Object[] {
                    ItemJSON.getString(_json, "guid", ""),
                    new Integer(DB.ITYPE_LISTING),
                    ItemJSON.getString(_json, "checksum", null),
                    ItemJSON.getString(_json, "ltype", "listing"),                    
                    ItemJSON.getString(_json, "title", ""),
                    _themes.toString(),
                    new Double(ItemJSON.getDouble(_json, "lat", 0)),
                    new Double(ItemJSON.getDouble(_json, "lon", 0)),
                    ItemJSON.getString(_json, "event_start", null),
                    ItemJSON.getString(_json, "event_end", null),
                    "",
                    new Integer(flags),
                    new Integer(FULLTEXT_NO),
                    null
            };
            
            _db.execSQL(sql, args);

            sql = 
                    "INSERT OR REPLACE INTO ld_" + _locale + 
                    "("+
                    " guid," +
                    " d"+
                    " )"+
                    "VALUES"+
                    " ( "+
                        "?, "+
                        "?" +
                    " )" ;
            
            args = new Object[] {
                    ItemJSON.getString(_json, "guid", ""), _json.toString()
            };
            
            _db.execSQL(sql, args);

            //
            // t2l
            //

            String tguid = ItemJSON.getString(_json, "guid", "");

            // Each array value goes into the tguid column and this listing's own guid into lguid,
            // which is the column removeLocationByGUID deletes on, while removeThemeByGUID deletes
            // on tguid. Updating a listing adds links but does not remove links to themes it no
            // longer lists.
            themes = ItemJSON.getJSONArray(_json, "themes");
            if(themes != null) {
                int ct = themes.length();
                for(int i = 0 ; i < ct ; i ++) {
                    try {
                        String lguid = themes.getString(i);
                        args = new Object[] {
                                lguid,
                                tguid
                        };
                        _db.execSQL(
                            "INSERT OR REPLACE INTO t2l ( tguid, lguid ) VALUES ( ?, ? )",
                            args);
                    } catch (JSONException x) {
                    }
                }
            }
       }
    }

    /**
     * Writes the text fields of one listing into ltext_<locale>, with empty strings for any
     * missing key; a listing stored only through addOrUpdateLocation has no ltext row until this
     * runs.
     */
    public void fullTextUpdateLocation(SQLiteDatabase _db, JSONObject _json, String _locale) {
        synchronized (this) {
            String sql = 
                "INSERT OR REPLACE INTO ltext_" + _locale + 
                "("+
                " guid," +
                " title," +
                " summary," +
                " locality," +
                " keywords" +
                " )"+
                "VALUES"+
                " ( "+
                    "?, "+
                    "?, "+
                    "?, "+
                    "?, "+
                    "?" +
                " )" ;

            Object[] args = new Object[] {
                    ItemJSON.getString(_json, "guid", ""),
                    ItemJSON.getString(_json, "title", ""),
                    ItemJSON.getString(_json, "summary", ""),
                    ItemJSON.getString(_json, "locality", ""),
                    ItemJSON.getString(_json, "keywords", "")
            };
            
            _db.execSQL(sql, args);
        }
    }

    /**
     * Builds a map from guid to checksum for every lcore row of one itype, e.g. ITYPE_THEME for
     * themes. No rows yield an empty map, but an SQLiteException yields null, so callers can tell
     * failure from an empty table. Both values pass through StringHelper.unnulled, and if two rows
     * share a guid the one read later wins.
     */
    public HashMap<String, String> queryChecksums(SQLiteDatabase _db, String _locale, int _itype) {
        HashMap<String, String> map = new HashMap<String, String>();
        synchronized (this) {
            // _itype is an int, so concatenating it cannot alter the statement, while _locale is
            // spliced into the table name.
            String sql = "SELECT guid, checksum FROM lcore_" + _locale + " WHERE itype = " + _itype;
            String[] args = new String[] {};
            Cursor cursor = null;
            try {
                cursor = _db.rawQuery(sql, args);

                if (cursor.moveToFirst()) {
                    do{
                        map.put(
                            StringHelper.unnulled(cursor.getString(0)),
                            StringHelper.unnulled(cursor.getString(1))
                        );
                    } while (cursor.moveToNext());
                }

                cursor.close();
            } catch(SQLiteException x) {
                if (cursor != null)
                    cursor.close();
                LogHelper.error(true, this, "unexpected SQLiteException", "error=", x);
                return null;
            }
        }
        return map;
    }

    /**
     * Deletes the theme's lcore row (itype 1 only) and every t2l link whose tguid is this theme;
     * listings that named the theme keep it in their themes column and ld JSON.
     */
    public void removeThemeByGUID(
        SQLiteDatabase _db, 
        String _guid,
        String _locale) 
    {
        synchronized (this) {
            // TODO: only apply to location tables

            _db.execSQL(
                "DELETE FROM lcore_" + _locale + " WHERE guid = ? AND itype = 1",
                new Object[] {_guid});
            
            _db.execSQL(
                "DELETE FROM t2l WHERE tguid = ?",
                new Object[] {_guid});
        }
    }

    public void addOrUpdateTheme(SQLiteDatabase _db, JSONObject _json, String _locale) {
        synchronized (this) {
            String sql = 
                "INSERT OR REPLACE INTO lcore_" + _locale + 
                "("+
                " guid," +
                " checksum," +
                " title," +
                " ltype," +
                " flags," +
                " itype," +
                " d"+
                " )"+
                "VALUES"+
                " ( "+
                    "?, "+
                    "?, "+
                    "?, "+
                    "?, "+
                    "?, "+
                    "?, "+
                    "?" +
                " )" ;

            // A non-empty supertheme value gives FLAG_SUPERTHEME | FLAG_THEME = 0x20 | 0x10 =
            // 0x30; otherwise only FLAG_THEME (0x10) is stored.
            int flags = StringHelper.isNotEmpty(ItemJSON.getString(_json,"supertheme",null))?
                FLAG_SUPERTHEME | FLAG_THEME:
                FLAG_THEME;

            // Unlike listings, a theme keeps its full JSON in the d column of lcore and gets no ld
            // row; a missing checksum defaults to an empty string rather than null.
            Object[] args = new Object[] {
                    ItemJSON.getString(_json, "guid", ""),
                    ItemJSON.getString(_json, "checksum", ""),
                    ItemJSON.getString(_json, "title", ""),
                    ItemJSON.getString(_json, "ltype", "listing"),                    
                    new Integer(flags),
                    new Integer(ITYPE_THEME),
                    _json.toString()
            };
            
            _db.execSQL(sql, args);
        }
    }

    /**
     * Derives the guid from the file name the same way addOrUpdateFile does, so the same name
     * always reaches the same row; file rows are always in lcore_en, whatever locale is otherwise
     * in use.
     */
    public void removeFileByName(
        SQLiteDatabase _db, 
        String _name) 
    {
        String guid = StringHelper.guid2guid(
            StringHelper.MD5(_name));
        synchronized (this) {
            _db.execSQL(
                "DELETE FROM lcore_en " + " WHERE guid = ? AND itype = 2",
                new Object[] {guid});
        }
    }

    public void addOrUpdateFile(
        SQLiteDatabase _db, 
        String _name, 
        String _checksum)
    {
        String guid = StringHelper.guid2guid(
            StringHelper.MD5(_name));
        
        synchronized (this) {
            // File rows carry the name-derived guid, the checksum given by the caller, an empty
            // ltype and a null d.
            String sql = 
                    "INSERT OR REPLACE INTO lcore_en " + 
                    "("+
                    " guid," +
                    " checksum," +
                    " title," +
                    " ltype," +
                    " flags," +
                    " itype," +
                    " d"+
                    " )"+
                    "VALUES"+
                    " ( "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?, "+
                        "?" +
                    " )" ;
    
                // ITYPE_FILE is what removeFileByName filters on. The name doubles as the title.
                Object[] args = new Object[] {
                        guid,
                        _checksum,
                        _name,
                        "",                    
                        new Integer(FLAG_FILE),
                        new Integer(ITYPE_FILE),
                        null
                };
                
                _db.execSQL(sql, args);
        }
    }

}
