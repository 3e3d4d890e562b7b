/*
 * Static helpers for URLs. parseUrl collects the query and fragment parameters of a custom-scheme
 * URL into a Bundle, and the other two methods trim query strings.
 */
package com.syvito.android.helper;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Util;

import java.net.MalformedURLException;
import java.net.URL;

public class UriHelper {

    /**
     * return Bundle with keys / values
     * @param url
     * @param scheme
     * @return
     */
    public static Bundle parseUrl(final String url, final String scheme) {
        // hack to prevent MalformedURLException
        final String surl = url.replaceFirst(scheme, "http");
        try {
            final URL u = new URL(surl);

            final Bundle params = Util.decodeUrl(u.getQuery());
            // Fragment parameters are added after query parameters, so they replace any query
            // value with the same key.
            params.putAll(Util.decodeUrl(u.getRef()));
            return params;
        } catch (MalformedURLException e) {
            Log.e("UriHelper.parseUrl", "Check your URL: " + surl + " and scheme: " + scheme, e);
            // A malformed URL gives an empty Bundle instead of an exception.
            return new Bundle();
        }
    }

    public static String stripUrlParams(final String url) {
        int index = url.indexOf("?");
        // Cuts at the first "?", e.g. "a/b?x=1" becomes "a/b"; a URL without "?" is returned
        // unchanged.
        return index < 0 ? url : url.substring(0, index);
    }
    
    public static String stripExtraParamSep(final String url) {
    	// ?& to be replaced with ? 
    	return url.replace("?&", "?");
    }
}
