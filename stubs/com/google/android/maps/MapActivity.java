/*
 * Stand-in for the Google Maps add-on's activity base: a plain activity.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
