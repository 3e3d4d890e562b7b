/*
 * Keeps the banner ads loaded from data/bannerads.json in a process-wide singleton and hands them
 * out one at a time in rotation.
 */
package com.syvito.android;

import com.syvito.common.DABIO;
import com.syvito.helper.LogHelper;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class BannerAdProvider
{
    private static BannerAdProvider instance;
    
    /**
     * Creation also loads the file, so the first caller pays for the read.
     */
    public static BannerAdProvider instance()
    {
        if ( instance == null ) {
            instance = new BannerAdProvider();
            instance.reset();
        }
        return instance;
    }

    JSONArray bannerAds = null;
    int index = 0;

    private BannerAdProvider()
    {
    }
    
    public boolean hasBannerAds()
    {
        return bannerAds != null && bannerAds.length() > 0;
    }
    
    /**
     * Reloads the array but keeps the rotation index, so the next pick continues from the old
     * position modulo the new length.
     */
    public void reset()
    {
        bannerAds = DABIO.loadJSONArrayFromFile(DAB.instance.getPath("data","bannerads.json")); // array of JSONOBject
    }
    
    // load banner objects into a JSONArray, then chooseBannerObject will
    // choose the next one in a round-robin fashion.
    public JSONObject chooseBannerObject()
    {
        // default, nothing to show
        if ( bannerAds == null )
            return null;
        if ( bannerAds.length() == 0 )
            return null;
        
        try {
            // The modulo wraps the ever-growing index: with 4 ads, index 5 picks element 1.
            return (JSONObject)bannerAds.get(index++ % bannerAds.length());
        } catch( JSONException e) {
            LogHelper.error(true, this, "chooseBannerObject", "unexpected exception", e);
        }
        
        return null;
    }
    
}
