/* Stand-in for the Google Maps API (see MapFragment). */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
