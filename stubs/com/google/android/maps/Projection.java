/*
 * Stand-in for the Google Maps add-on's projection: Web Mercator pixels at the map's zoom
 * (a world 256 * 2^zoom pixels wide), with the map's centre in the middle of the view.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    private double mundo() {
        return 256 * Math.pow(2, mapView.zoom);
    }

    private double x(GeoPoint ponto) {
        return (ponto.getLongitudeE6() / 1E6 + 180) / 360 * mundo();
    }

    private double y(GeoPoint ponto) {
        double lat = Math.toRadians(ponto.getLatitudeE6() / 1E6);
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * mundo();
    }

    public Point toPixels(GeoPoint ponto, Point saida) {
        if (saida == null) {
            saida = new Point();
        }
        saida.x = (int) Math.round(x(ponto) - x(mapView.centro) + mapView.getWidth() / 2.0);
        saida.y = (int) Math.round(y(ponto) - y(mapView.centro) + mapView.getHeight() / 2.0);
        return saida;
    }

    GeoPoint fromPixels(int x, int y) {
        double mx = x - mapView.getWidth() / 2.0 + x(mapView.centro);
        double my = y - mapView.getHeight() / 2.0 + y(mapView.centro);
        double lon = mx / mundo() * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my / mundo()))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }
}
