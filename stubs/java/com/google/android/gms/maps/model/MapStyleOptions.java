// A plain stand-in for the Google Maps Android library (play-services-maps), which this machine
// can't have: a map style, kept as its JSON text.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
