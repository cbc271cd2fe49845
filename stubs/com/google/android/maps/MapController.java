/*
 * Stand-in for the Google Maps add-on's map controller: moves the map's centre and zoom.
 */
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint centro) {
        mapView.centro = centro;
        mapView.invalidate();
    }

    public int setZoom(int zoom) {
        mapView.zoom = zoom;
        mapView.invalidate();
        return zoom;
    }
}
