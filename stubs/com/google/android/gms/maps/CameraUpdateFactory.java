/* Stand-in for the Google Maps API (see MapFragment). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return actual -> new CameraPosition(latLng, actual.zoom, actual.tilt, actual.bearing);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return actual -> new CameraPosition(latLng, zoom, actual.tilt, actual.bearing);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return actual -> position;
    }
}
