/*
 * Stand-in for the Google Maps add-on's overlay: draws nothing and claims no tap unless a
 * subclass does.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint geoPoint, MapView mapView) {
        return false;
    }
}
