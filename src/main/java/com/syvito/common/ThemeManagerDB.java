/*
 * Keeps the in-memory index of themes, built by loadThemes from the current locale's theme rows in
 * the database and shared through one lazily created instance. Each loaded theme is reachable by
 * original title and by GUID in one map and grouped by ltype in another. The lookup methods log an
 * error and return null or an empty list before loadThemes has run or after scrubMemory drops the
 * maps. addOrUpdateTheme and removeThemeByGUID write straight to the database under its lock and
 * leave the maps unchanged until the next loadThemes.
 */
package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ThemeManagerDB extends ThemeManager
{
  private int loading = 0;
  /**
   * Holds each theme under both its otitle and its GUID, so nthemes counts keys rather than
   * distinct themes.
   */
  private Hashtable< String, Theme > text2theme;
  private Hashtable< String, ArrayList<Theme> > ltype2themes;
  private boolean loaded = false;
  
  private static ThemeManagerDB singleton;
  
  public static ThemeManagerDB instance()
  {
    if ( null == singleton )
    {
      singleton = new ThemeManagerDB();
    }
    return singleton;
  }

  private ThemeManagerDB()
  {
  }

  /**
   * Clears every theme's locations before dropping both maps; until loadThemes runs again, lookups
   * return null or empty.
   */
  @Override
  public void scrubMemory()
  {
    if ( null != this.text2theme )
    {
      for ( Theme t : this.text2theme.values() )
      {
        t.scrubMemory();
      }
      this.text2theme.clear();
      this.text2theme = null;
    }
    if ( null != this.ltype2themes )
    {
      this.ltype2themes.clear();
      this.ltype2themes = null;
    }
    System.gc();
  }

  /**
   * Runs under the DB lock and swaps in fresh maps before reading, so rows indexed before an
   * exception stay in them. Rows without an otitle and themes with no matching location are
   * skipped, so only themes in use are indexed. loaded is set in the finally block even when
   * reading throws.
   */
  @Override
  public void loadThemes()
  {
    LogHelper.debug( true, this, "loadThemes", "started" );
    DB db = DB.instance();
    synchronized ( db )
    {
      try
      {
        this.loaded = false;
        this.loading++;
        this.ltype2themes = new Hashtable<String, ArrayList<Theme>>();
        this.text2theme = new Hashtable<String, Theme>();
        SQLiteDatabase rodb = db.getReadableDatabase();
        DateHelper.isoFormatDate( new Date() );
        String locale = db.getCurrentLocale();
        // The table name is built from the current locale, so only that locale's rows are read.
        Cursor cursor = rodb.rawQuery( "SELECT d FROM lcore_"+locale+" WHERE itype = 1", new String[0] );

        LogHelper.marker( true );
        if ( cursor.moveToFirst() )
        {
          do
          {
            try
            {
              String ls = cursor.getString( 0 );
              ls = StringHelper.unnulled( ls, "{}" );
              JSONObject ld = new JSONObject( ls );
              String otitle = ItemJSON.getString( ld, "otitle", null );
              if ( StringHelper.isEmpty( otitle ) )
              {
                LogHelper.error( true, this, "theme had no otitle?", "d=", ld );
                // A continue inside the do-while still reaches the moveToNext check, so the loop
                // goes on to the next row.
                continue;
              }

              Theme t = new Theme( ld );
              List<Location> locs = LocationManager.instance().findLocationsWithTheme( t );
              if ( locs.size() == 0 )
              {
                LogHelper.debug( true, this, "no location with theme=", t );
                continue;
                
              }
              t.addLocations( locs );
              this.text2theme.put( otitle, t );
              this.text2theme.put( t.getGUID(), t );
              {
                String ltype = t.ltype();
                ArrayList<Theme> ltype_themes = this.ltype2themes.get( ltype );
                if ( null == ltype_themes )
                {
                  ltype_themes = new ArrayList<Theme>();
                  this.ltype2themes.put( ltype, ltype_themes );
                }
                ltype_themes.add( t );
              }
              
            }
            catch ( JSONException e )
            {
              LogHelper.error( true, this, "ignoring UNEXPECTED exception", e );
            }
          } while ( cursor.moveToNext() );
        }
        cursor.close();
      }
      finally
      {
        this.loading--;
        this.loaded = true;
        LogHelper.debug( true, this, "loadThemes", "finished" );
      }
    }
  }

  /**
   * title is read before localizeJSONObject is applied, so otitle holds the title as it arrived,
   * which loadThemes later uses as a key. An empty title is only logged, and any exception is
   * logged and swallowed.
   */
  @Override
  public void addOrUpdateTheme( JSONObject _ld )
  {
    DB db = DB.instance();
    synchronized ( db )
    {
      try
      {
        SQLiteDatabase rwdb = db.getWritableDatabase();

        String locale = db.getCurrentLocale();


        String title = ItemJSON.getString( _ld, "title", null );

        ItemJSON.localizeJSONObject( _ld, locale );

        if ( StringHelper.isEmpty( title ) )
        {
          LogHelper.error( true, this, "addOrUpdateTheme", "SERIOUS ERROR", "title=", title );
        }
        _ld.put( "otitle", StringHelper.unnulled( title ) );
        db.addOrUpdateTheme( rwdb, _ld, locale );
        LogHelper.debug( true, this, "theme.ld=", _ld );
      }
      catch ( Exception e )
      {
        LogHelper.error( true, this, "addOrUpdateTheme", "ignoring unexpected exception=", e );
      }
    }
  }

  /**
   * Only the database row is removed; the theme stays in the in-memory maps until loadThemes
   * rebuilds them.
   */
  @Override
  public void removeThemeByGUID( String _guid )
  {
    DB db = DB.instance();
    LogHelper.debug( true, this, "removeThemeByGUID", "guid=", _guid );
    synchronized ( db )
    {
      try
      {
        SQLiteDatabase rwdb = db.getWritableDatabase();

        db.removeThemeByGUID( rwdb, _guid, DB.instance().getCurrentLocale() );
      }
      catch ( Exception e )
      {
        LogHelper.error( true, this, "removeThemeByGUID", "ignoring unexpected exception=", e );
      }
    }
  }

  @Override
  public int nthemes()
  {
    if ( null == this.text2theme ) return 0;
    return this.text2theme.size();
  }

  @Override
  public Theme getThemeByGUID( String guid )
  {
    if ( null == this.text2theme )
    {
      LogHelper.error( true, this, "getThemeByGUID", "this.text2theme is NULL - timing error?" );
      return null;
    }
    guid = StringHelper.unnulled( guid );
    return this.text2theme.get( guid );
  }

  @Override
  public Theme getThemeByTitle( String _title )
  {
    if ( null == this.text2theme )
    {
      LogHelper.error( true, this, "getThemeByTitle", "this.text2theme is NULL - timing error?" );
      return null;
    }
    _title = StringHelper.unnulled( _title );
    return this.text2theme.get( _title );
  }

  /**
   * With _with_supertheme, returns a copy of all themes of that ltype; otherwise only those
   * without a supertheme. An unknown ltype gives an empty list.
   */
  @Override
  public List<Theme> themes_for_ltype( String ltype, boolean _with_supertheme )
  {
    if ( null == this.ltype2themes )
    {
      LogHelper.error( true, this, "themes_for_ltype", "ltype2themes is NULL - timing error?" );
      return Collections.emptyList();
    }
    List<Theme> mine = this.ltype2themes.get( ltype );
    if ( null == mine ) return Collections.emptyList();
    if ( _with_supertheme )
    {
      return new ArrayList<Theme>( mine );
    }

    List<Theme> without_supertheme = new ArrayList<Theme>();
    for ( Theme t : mine )
    {
      if ( t.hasSupertheme() ) continue;
      without_supertheme.add( t );
    }
    return without_supertheme;
  }

  /**
   * For event, prefers the theme whose otitle is Events; otherwise the first without a supertheme;
   * failing that, the first theme of the ltype, in the order loadThemes read the rows.
   */
  @Override
  public Theme theme_for_ltype( String ltype )
  {
    if ( null == this.ltype2themes )
    {
      LogHelper.error( true, this, "theme_for_ltype", "theme_for_ltype is NULL - timing error?" );
      return null;
    }
    List<Theme> mine = this.ltype2themes.get( ltype );
    if ( null == mine ) return null;
    if ( mine.isEmpty() ) return null;
    
    if ( StringHelper.isSame( ltype, "event" ) )
    {
      for ( Theme t : mine )
      {
        if ( StringHelper.isSame( t.getString( "otitle", null ), "Events" ) ) return t;
      }
      return mine.get( 0 );
    }
    
    for ( Theme t : mine )
    {
      if ( t.hasSupertheme() ) continue;
      return t;
    }
    return mine.get( 0 );
  }

}
