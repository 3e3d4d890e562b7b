// A plain stand-in for the Google Maps Android utility library (android-maps-utils), which this
// machine can't have: reads a KML document's point placemarks and puts each on the map as a
// marker titled with the placemark's name. Lines, shapes and styles are not drawn.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmlLayer {
    private final GoogleMap map;
    private final List<MarkerOptions> placemarks = new ArrayList<>();

    /**
     * Only plain KML text is read from the stream; the library's KmlLayer also takes a KMZ archive
     * here.
     */
    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        boolean inPlacemark = false, inPoint = false;
        String name = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("Placemark".equals(tag)) {
                    inPlacemark = true;
                    name = null;
                } else if (inPlacemark && "name".equals(tag)) {
                    name = parser.nextText().trim();
                } else if ("Point".equals(tag)) {
                    inPoint = true;
                } else if (inPlacemark && inPoint && "coordinates".equals(tag)) {
                    // longitude,latitude[,altitude]
                    String[] parts = parser.nextText().trim().split("\\s*,\\s*");
                    LatLng position = new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
                    // A placemark's name titles its marker only if it comes before the
                    // coordinates; the library reads the whole placemark first.
                    placemarks.add(new MarkerOptions().position(position).title(name));
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("Placemark".equals(tag)) {
                    inPlacemark = false;
                } else if ("Point".equals(tag)) {
                    inPoint = false;
                }
            }
        }
    }

    public void addLayerToMap() {
        for (MarkerOptions placemark : placemarks) {
            map.addMarker(placemark);
        }
    }
}
