/*
 * Builds the nearby list at construction from listing and event locations, minus far-future
 * events, inaccurate ones and those flagged to ignore in nearby. They are ordered by distance
 * ignoring featured status, or by title without a user position, then cut to the first 100.
 */
package com.syvito.common;

import java.util.List;

public class ThemeNearby extends Theme
{
  
  public ThemeNearby()
  {
    this.setup();
  }
  
  private void setup()
  {
    List<Location> ls = LocationManager.instance().getLocations();
    for ( Location l : ls )
    {
      if ( l.isLType( "listing" ) || l.isLType( "event" ) )
      {
        if ( l.isEvent() && l.isFarFuture() )
        {
          continue;
        }
        if ( l.isInaccurate() ) continue;
        if ( l.isIgnoreInNearby() ) continue;
        this.addLocation( l );
      }
    }
    this.orderLocationsIgnoreFeatured();
    this.truncateLocations( 100 );
    return;
  }
  
  @Override
  public void orderLocations()
  {
    // don't do anything - already sorted in setup()
  }
}
