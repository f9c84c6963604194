/* Stand-in for the Google Maps API (see MapFragment). */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Width and color start at 0, where Google Maps defaults to a black 10-pixel stroke.
     */
    private float width;
    private int color;

    public PolygonOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.width = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.color = color;
        return this;
    }
}
