/*
 * Exposes the device location from LLProvider through a singleton and computes distances from the
 * user to a stored location.
 */
package com.syvito.android;

import android.content.Context;
import android.location.Location;

import com.syvito.common.LL;
import com.syvito.common.LocationJSON;
import com.syvito.helper.LogHelper;
import com.syvito.provider.LLProvider;

public class DABLL
{
    public static DABLL instance = null;
    
    public static void createIfNeeded(Context _context)
    {
        if ( instance == null )
            new DABLL(_context);
    }
    
    /**
     * The constructor registers itself as the singleton; a second construction only logs an error
     * and leaves the first instance in place.
     */
    public DABLL(Context _context)
    {
        if ( instance != null ) {
            LogHelper.error(this, "DABLL: SERIOUS ERROR - already created");
            return;
        }
        
        instance = this;
    }
    
    static public boolean isGPSSupported()
    {
        return LLProvider.hasGPS();
    }
    
    public Location getlastKnownLocation()
    {
        return LLProvider.getLocation();
    }
    
    public LL getlastKnownLocationLL()
    {
        Location l = getlastKnownLocation();
        if ( l != null )
            return new LL(l.getLatitude(), l.getLongitude());
        
        return null;
    }
    
    public boolean isLocationKnown()
    {
        return LLProvider.getLocation() != null;
    }
    
    /**
     * Builds a LocationJSON from the location's data together with the user's last known position,
     * lets the location recompute its distance from it, then returns that value. Any exception,
     * including one from a null singleton, yields Double.MAX_VALUE.
     */
    public static double getDistanceToLocation(final com.syvito.common.Location _location)
    {
        try {
            LocationJSON json = new LocationJSON(_location.getD());
            json.setLL(instance.getlastKnownLocationLL());
            _location.updateDistanceLocation(json);
        }
        catch( Exception e ) {
            return Double.MAX_VALUE;
        }
        
        return _location.getDistanceToLocation();
    }    
}
