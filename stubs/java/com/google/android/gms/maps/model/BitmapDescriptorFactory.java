// A plain stand-in for the Google Maps Android library (play-services-maps), which this machine
// can't have: makes marker images from a bitmap or an image file.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor(absolutePath);
    }
}
