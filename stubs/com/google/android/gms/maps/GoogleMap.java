/* Stand-in for the Google Maps API (see MapFragment): keeps the map type, camera and what is drawn. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Object> dibujos = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camara = new CameraPosition.Builder().build();

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addMarker(MarkerOptions options) {
        dibujos.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        dibujos.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        dibujos.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camara = update.aplicar(camara);
    }

    /**
     * This jumps at once: no animation runs, and the new position is set before the call returns.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camara;
    }
}
