/* Stand-in for the Google Maps API (see MapFragment). */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControls;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
