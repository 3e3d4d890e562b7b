/*
 * Abstract theme access whose static instance() returns ThemeManagerDB's singleton, so callers
 * reach the database-backed lookups through this type. The concrete methods are shortcuts that
 * pass a fixed ltype string to the abstract lookups.
 */
package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * Themes by title, GUID and ltype. The one instance is ThemeManagerDB's.
 */
public abstract class ThemeManager
{
  public static ThemeManager instance()
  {
    return ThemeManagerDB.instance();
  }

  public abstract void scrubMemory();

  public abstract void loadThemes();

  public abstract void addOrUpdateTheme( JSONObject _ld );

  public abstract void removeThemeByGUID( String _guid );

  public abstract int nthemes();

  public abstract Theme getThemeByGUID( String guid );

  public abstract Theme getThemeByTitle( String _title );

  public abstract List<Theme> themes_for_ltype( String ltype, boolean _with_supertheme );

  public abstract Theme theme_for_ltype( String ltype );

  public Theme theme_for_events()
  {
    // Returns one theme for the ltype, where the listing and region shortcuts return lists.
    return theme_for_ltype( "event" );
  }

  public Theme theme_for_coupons()
  {
    return theme_for_ltype( "coupon" );
  }

  /**
   * With _with_supertheme false, only the root themes.
   */
  public List<Theme> themes_for_listings( boolean _with_supertheme )
  {
    return themes_for_ltype( "listing", _with_supertheme );
  }

  public List<Theme> themes_for_regions()
  {
    // Always passes true, so regions are not limited to root themes.
    return themes_for_ltype( "region", true );
  }
}
