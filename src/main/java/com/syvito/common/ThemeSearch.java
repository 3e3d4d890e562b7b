/*
 * Holds the locations matching a lowercased search term, optionally limited to one ltype.
 * setSearch reruns the search, but setLtype only stores the filter, so call it before setSearch
 * for the filter to apply.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

import java.util.List;

public class ThemeSearch extends Theme
{
  String search = "";
  String ltype  = null;

  public ThemeSearch()
  {
    this.setup();
  }
  private void setup()
  {
    this.truncateLocations( 0 );
    if ( StringHelper.isEmpty( this.search ) ) return;
    // Terms shorter than 3 characters leave the list empty, because truncateLocations(0) has
    // already cleared it.
    if ( this.search.length() < 3 ) return;
    List<Location> ls = LocationManager.instance().findLocationsMatching( search );
    for ( Location l : ls )
    {
      if ( StringHelper.isNotEmpty( this.ltype ) )
      {
        String l_ltype = l.ltype();
        if ( ! StringHelper.isSame( l_ltype, this.ltype ) )continue;
      }
      this.locationds.add( l );
    }
    return;
  }
  
  public void setSearch( String _search )
  {
    this.search = StringHelper.unnulled( _search ).toLowerCase();
    this.setup();
  }
  
  public void setLtype( String _ltype )
  {
    this.ltype = _ltype;
  }
}
