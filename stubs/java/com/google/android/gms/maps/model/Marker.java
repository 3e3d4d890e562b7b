// A plain stand-in for the Google Maps Android library (play-services-maps), which this machine
// can't have: a marker on a GoogleMap, with the tag the app gives it. getTitle and getPosition
// are not called by the app; they let a test find a marker.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final MarkerOptions options;
    private final Collection<Marker> map;
    private Object tag;

    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        map.remove(this);
    }
}
