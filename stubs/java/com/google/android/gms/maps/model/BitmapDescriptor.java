// A plain stand-in for the Google Maps Android library (play-services-maps), which this machine
// can't have: a marker image, kept as the bitmap or file path it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
