/*
 * Stand-in for Google Maps v2's marker options: the title a marker shows. The stand-in draws no
 * tiles, so it has no use for the position.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    String title;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
