/*
 * Stand-in for Google Maps v2's marker: made from its options.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;

    public Marker(MarkerOptions options) {
        this.title = options.title;
    }

    public String getTitle() {
        return title;
    }
}
