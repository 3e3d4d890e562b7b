/*
 * Lists up to 25 listing and event locations nearest a given location, skipping far-future events.
 * Each candidate's distance to it is set with updateDistanceLocation, and only those that then
 * report a distance are kept and sorted by it; the orderLocations override keeps that order.
 */
package com.syvito.common;

import java.util.List;

public class ThemeNearbyLocation extends Theme
{

  public ThemeNearbyLocation( Location _l )
  {
    this.setup( _l );
  }
  private void setup( Location _l_near )
  {
    List<Location> ls = LocationManager.instance().getLocations();
    for ( Location l : ls )
    {
      if ( l.isLType( "listing" ) || l.isLType( "event" ) )
      {
        if ( l.isEvent() && l.isFarFuture() ) continue;
        l.updateDistanceLocation( _l_near );
        if ( l.hasDistanceToLocation() )
        {
          this.addLocation( l );
        }
      }
    }
    this.orderLocationsByDistanceToLocation();
    truncateLocations( 25 );
    return;
  }
 
  @Override
  public void orderLocations()
  {
    // don't do anything - already sorted in setup()
  }
}
