/*
 * Models a theme, a category of locations, as JSON data from ItemJSON plus a mutable list of
 * locations attached to it. Callers such as ThemeManagerDB or the subclasses fill that list, then
 * order it in place with a LocationHelper comparator chosen by whether a user position exists and
 * whether the theme is of event type. Subtheme and supertheme links are stored in the JSON as
 * GUIDs and resolved through ThemeManagerDB, so they only resolve once that manager has loaded.
 * The region methods return fresh Theme copies holding filtered location lists and leave the
 * manager's themes untouched.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class Theme extends ItemJSON
{
  protected static final boolean IS_DEBUG = false;

  private static String hintThemeGUID = null;
  /**
   * Cache built on the first getSubthemes call and never rebuilt, so later changes to the
   * subthemes JSON or to the manager's themes are not picked up.
   */
  private ArrayList<Theme> subthemes;


  /**
   * Set by addLocation, and by addLocations only when its list is non-empty; clearing or
   * truncating the list leaves it set.
   */
  private boolean used = false;



  protected ArrayList<Location> locationds = new ArrayList<Location>();
  
  
  public Theme()
  {
  }

  public String titleID = null;

  /**
   * Only the JSON data and titleID are taken from the other theme; the copy starts with an empty
   * location list and no subtheme cache, which is why callers add locations to it afterwards.
   */
  public Theme( Theme _t ) throws JSONException
  {
    super( new JSONObject( _t.d ) ); 
    titleID = _t.titleID;
    LogHelper.debug( IS_DEBUG, this, "Theme", "d=", d, "other.d=", _t.d );
  }

  /**
   * Builds a placeholder whose guid, title and titleID are all the given string; a JSONException
   * from the puts is swallowed.
   */
  public Theme( String _fakeTheme )
  {
    try
    {
      this.d.put( "guid", _fakeTheme );
      this.d.put( "title", _fakeTheme );
      this.titleID = _fakeTheme;
    }
    catch (JSONException e)
    {
    }
  }

  public Theme(JSONObject _d) throws JSONException
  {
    super( _d );
  }

  public void scrubMemory()
  {
    if ( null != this.locationds )
    {
      LogHelper.debug( IS_DEBUG, this, "scrubMemory", "this=", this );
      this.locationds.clear();
    }
  }
  
  /**
   * Negative sort values become Integer.MAX_VALUE so those themes order after every non-negative
   * one; sort -1 compares as larger than sort 5.
   */
  public int getSort()
  {
    int s = this.getInt( "sort", 0 );
    if ( s < 0 ) s = Integer.MAX_VALUE;
    return s;
  }

  public int getDepth()
  {
    return this.getInt( "depth", 0 );
  }

  public void clearLocations()
  {
    // Replaces the list instead of clearing it, so a list returned earlier by getLocations keeps
    // its old contents.
    this.locationds = new ArrayList<Location>();
  }

  public void addLocation( Location _l )
  {
    this.locationds.add( _l );
    this.used = true;
  }
 
  public void addLocations( List<Location> _ls )
  {
    for ( Location l : _ls )
    {
      this.locationds.add( l );
      this.used = true;
    }
  }
 
  
  /**
   * Keeps the first _n entries in place; _n of 0 empties the list, and a list already that short
   * is left alone.
   */
  public void truncateLocations( int _n )
  {
    if ( locationds.size() > _n )
    {
      locationds.subList( _n, locationds.size() ).clear();
    }
  }

  public boolean isUsed()
  {
    return this.used;
  }

  public List<Location> getLocations()
  {
    return this.locationds;
  }

  /**
   * Distances to the user are refreshed before sorting because the distance comparator reads them.
   * Without a user position every theme, events included, is sorted by title alone.
   */
  public void orderLocationsIgnoreFeatured()
  {
    if ( LL.hasUserLL() )
    {
      for ( Location l : this.locationds )
      {
        l.updateDistanceUser();
      }
      if (isEvent())
      {
        orderLocationsByEventStart();
      } else {
        orderLocationsByDistanceIgnoreFeatured();
      }
    }
    else
    {
      orderLocationsByTitle();
    }
  }
  
  /**
   * Unlike orderLocationsIgnoreFeatured, this uses the featured-aware comparators for distance and
   * title, and event themes are sorted by start even without a user position.
   */
  public void orderLocations()
  {
    LogHelper.debug( true, this, "JUL16: orderLocations" );
    if ( LL.hasUserLL() )
    {
      LogHelper.debug( true, this, "JUL16: orderLocations - have LL" );
      for ( Location l : this.locationds )
      {
        l.updateDistanceUser();
      }
      if (isEvent())
      {
        orderLocationsByEventStart();
      }
      else
      {
        orderLocationsByDistance();
      }
    }
    else
    {
      LogHelper.debug( true, this, "JUL16: orderLocations - no LL");
      if (isEvent())
      {
        orderLocationsByEventStart();
      }
      else
      {
        orderLocationsByFeaturedTitle();
      }

    }
  }

  public void orderLocationsByDistanceIgnoreFeatured()
  {
    LogHelper.debug( true, this, "JUL16: orderLocationsByDistance" );
    Collections.sort( this.locationds, new LocationHelper.DistanceComparator() );

  }

  public void orderLocationsByDistance()
  {
    LogHelper.debug( true, this, "JUL16: orderLocationsByDistance" );
    Collections.sort( this.locationds, new LocationHelper.FeaturedDistanceComparator() );

  }
  public void orderLocationsByDistanceToLocation()
  {
    Collections.sort( this.locationds, new LocationHelper.DistanceToLocationComparator() );
  }

  public void orderLocationsByFeaturedTitle()
  {
    Collections.sort( this.locationds, new LocationHelper.FeaturedTitleComparator() );
  }
  public void orderLocationsByTitle()
  {
    Collections.sort( this.locationds, new LocationHelper.TitleComparator() );
  }

  public void orderLocationsByEventStart()
  {
    Collections.sort( this.locationds, new LocationHelper.StartComparator() );
  } 

  /**
   * Each GUID in the subthemes array is resolved through ThemeManagerDB; empty entries and GUIDs
   * the manager does not know are skipped. The cached list is re-sorted with ThemeOrderComparator
   * on every call.
   */
  public List<Theme> getSubthemes()
  {
    if ( null == this.subthemes )
    {
      this.subthemes = new ArrayList<Theme>();
      JSONArray subs = this.getJSONArray( "subthemes" );
      if ( null != subs )
      {
        for ( int i = 0; i < subs.length(); i++ )
        {
          String sub_guid = ItemJSON.getString( subs, i, null );
          if ( StringHelper.isEmpty( sub_guid ) ) continue;
          Theme t = ThemeManagerDB.instance().getThemeByGUID( sub_guid );
          if ( null == t ) continue;
          this.subthemes.add( t );
        }
      }
    }
    Collections.sort( subthemes, new Theme.ThemeOrderComparator() );
    return subthemes;
  }

  public boolean hasSubthemes()
  {
    return ! this.getSubthemes().isEmpty();
  }

  public boolean hasSupertheme()
  {
    return ! StringHelper.isEmpty( this.getString( "supertheme", "" ) );
  }

  public Theme getSupertheme()
  {
    String supertheme = this.getString( "supertheme", "" );
    if ( StringHelper.isEmpty( supertheme ) ) return null;
    return ThemeManagerDB.instance().getThemeByGUID( supertheme );
  }

  /**
   * With no superthemes given, returns the plain subthemes. Otherwise a subtheme is kept only if
   * each given supertheme appears on at least one of its locations; with superthemes A and B, a
   * subtheme whose locations carry A but never B is dropped. Each kept subtheme is returned as a
   * copy holding the locations found with all the superthemes plus that subtheme, ordered by
   * orderLocations.
   */
  public List<Theme> getSubthemesUsingSuperthemes( List<Theme> _superthemes )
  {
    if ( null == _superthemes || _superthemes.isEmpty() )
    {
      LogHelper.debug( true, this, "getSubthemesUsingSuperthemes", "this=", this, "subthemes=", this.getSubthemes() );

      return this.getSubthemes();
    }
    ArrayList<Theme> subs = new ArrayList<Theme>();
    List<Theme> subs2 = this.getSubthemes();
    for ( Theme t : subs2 )
    {
      List<Location> ls = LocationManager.instance().findLocationsWithTheme( t );
      boolean has = true;
      for ( Theme supert : _superthemes )
      {
        boolean found_tall = false;
        for ( Location l : ls )
        {
          LogHelper.debug( true, this, "AUG9: getSubthemesUsingSuperthemes", "supert=", supert, "l=", l );
          if ( l.hasTheme( supert ) )
          {
            found_tall = true;
            break;
          }
        }
        if ( found_tall ) continue;
        has = false;
        break;
      }
      if ( ! has ) continue;
      List<Theme> superthemes = new ArrayList<Theme>();
      superthemes.addAll( _superthemes );
      superthemes.add( t );
      List<Location> locations = LocationManager.instance().findLocationsWithThemes( superthemes );
      try
      {
        Theme t2 = new Theme( t );
        t2.clearLocations();
        t2.addLocations( locations );
        t2.orderLocations();
        subs.add( t2 );
      }
      catch (JSONException e)
      {
         LogHelper.error( this, "getThemesInThisRegion - no idea how this exception could be thrown -- ignoring theme & exception", e);
      }
    }

    return subs;
  }


  /**
   * Groups this theme's locations under each listing-type theme they carry, skipping null and
   * non-listing themes, then returns a copy of each such theme holding only its grouped locations,
   * sorted by ThemeOrderComparator.
   */
  public List<Theme> getThemesInThisRegion()
  {
    Hashtable<Theme, List<Location>> m = new Hashtable<Theme, List<Location>>();
    List<Location> ls = LocationManager.instance().findLocationsWithTheme( this );
    for ( Location l : ls )
    {

      List<Theme> ts = l.getThemes();
      for ( Theme t : ts )
      {
        if ( t == null || ! t.isListing() )
        {
          continue;
        }
        List<Location> t_ls = m.get( t );
        if ( null ==  t_ls )
        {
          t_ls = new ArrayList<Location>();
          m.put( t, t_ls );
        }
        t_ls.add( l );
      }
    }

    // if any theme has subthemes, leave out the themes that have a supertheme
    boolean has_subthemes = false;
    for ( Theme t : m.keySet() )
    {
      if ( t.hasSubthemes() )
      {
        has_subthemes = true;
        break;
      }
    }
    ArrayList<Theme> ret = new ArrayList<Theme>();
    for ( Theme t : m.keySet() )
    {
      if ( has_subthemes && t.hasSupertheme() ) continue;
      try
      {
        Theme t2 = new Theme( t );
        t2.clearLocations();
        t2.addLocations( m.get( t ) );
        ret.add( t2 );
      }
      catch (JSONException e)
      {
        LogHelper.error( this, "getThemesInThisRegion - no idea how this exception could be thrown -- ignoring theme & exception", e);
      }
    }
    Collections.sort( ret, new Theme.ThemeOrderComparator() );
    return ret;
  }

  /**
   * Defaults to listing when the JSON has no ltype, so isListing is true for such themes.
   */
  public String ltype()
  {
    return this.getString( "ltype", "listing" );
  }

  public boolean isListing()
  {
    return StringHelper.isSame( this.ltype(), "listing" );
  }

  public boolean isEvent()
  {
    return StringHelper.isSame( this.ltype(), "event" );
  }

  public boolean isRegion()
  {
    return StringHelper.isSame( this.ltype(), "region" );
  }

  public int depth()
  {
    return this.getInt( "depth", 0 );
  }

  /**
   * Counts attached locations: 0 gives No listings, 1 gives 1 listing, 3 gives 3 listings.
   */
  @Override
  public String getSummary()
  {
    if ( null != locationds )
    {
      if ( locationds.size() == 0 )
      {
        return "No listings";
      }
      if ( locationds.size() == 1 )
      {
        return "1 listing";
      }
      return locationds.size() + " listings";

    }
    return "No listings";
  }

  @Override
  public Object getIconBitmap()
  {
    String url = "http://d.images.example/t/" + AbstractApp.instance.getDestinationID() + "/" + getGUID();
    return ImageManager.getImageBitmapForURL( url );
  }

  @Override
  public LL getLL()
  {
    return null;
  }

  public static void setHintThemeGUID( String _guid  )
  {
    Theme.hintThemeGUID = _guid;
  }

  public static String getHintThemeGUID()
  {
    return Theme.hintThemeGUID;
  }

  /**
   * Orders by depth, then by getSort with negative sorts last, then by title ignoring case; depth
   * 0 comes before depth 1 whatever the sort, and equal depth and sort fall back to title.
   */
  public static class ThemeOrderComparator implements Comparator
  {
    @Override
    public int compare( Object _l, Object _r )
    {
      Theme t_l = (Theme) _l;
      Theme t_r = (Theme) _r;
      
      int d = t_l.getDepth() - t_r.getDepth();
      if ( 0 != d ) return d;
      
      d = t_l.getSort() - t_r.getSort();
      if ( 0 != d ) return d;
      
      d = StringHelper.compareToIgnoreCase( t_l.getTitle(), t_r.getTitle() );
      
      
      return d;
    }
    
    @Override
    public boolean equals( Object _o )
    {
      if ( ! ( _o instanceof Theme.ThemeOrderComparator ) ) return false;
      Theme.ThemeOrderComparator other = (Theme.ThemeOrderComparator) _o;
      return null != other;
    }

    @Override
    public int hashCode()
    {
      return Theme.ThemeOrderComparator.class.hashCode();
    }
  }

}
