/* Stand-in for the Google Maps API (see MapFragment). */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Width and color start at 0, where Google Maps defaults to a black 10-pixel line.
     */
    private float width;
    private int color;

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
