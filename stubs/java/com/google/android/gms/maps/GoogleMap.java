// A plain stand-in for the Google Maps Android library (play-services-maps), which this machine
// can't have: a map that draws nothing (no tiles, no info windows) but keeps the markers, camera,
// style and marker-click listener that the app sets; it counts as loaded once its view is laid
// out. getMarkers and performMarkerClick are not in the real library; they let a test find a
// marker and click it as a user would.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private MapStyleOptions style;
    private OnMarkerClickListener onMarkerClickListener;
    View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public void setMapStyle(MapStyleOptions style) {
        this.style = style;
    }

    public MapStyleOptions getMapStyle() {
        return style;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        // no info windows are drawn, so the adapter is never asked
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (view.isLaidOut()) {
            callback.onMapLoaded();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                callback.onMapLoaded();
            }
        });
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public boolean performMarkerClick(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }
}
