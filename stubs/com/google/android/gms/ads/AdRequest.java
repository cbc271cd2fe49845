/*
 * Stand-in for Google Play services' ad request: carries nothing, since no ad is fetched.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
