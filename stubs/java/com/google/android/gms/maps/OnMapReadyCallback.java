// A plain stand-in for the Google Maps Android library (play-services-maps), which this machine
// can't have: the callback that MapFragment.getMapAsync hands its map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
