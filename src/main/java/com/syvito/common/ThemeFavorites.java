/*
 * Collects every favorite location from LocationManager at construction and orders them with the
 * inherited orderLocations.
 */
package com.syvito.common;

import java.util.List;

public class ThemeFavorites extends Theme
{

  public ThemeFavorites()
  {
    this.setup();
  }

  private void setup()
  {
    List<Location> ls = LocationManager.instance().getLocations();
    for ( Location l : ls )
    {
      if ( l.isFavorite() )
      {
        this.addLocation( l );
      }
    }
    this.orderLocations();
    return;
  }
}
