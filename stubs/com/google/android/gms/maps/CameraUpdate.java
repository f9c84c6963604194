/* Stand-in for the Google Maps API (see MapFragment): a change of the camera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
    CameraPosition aplicar(CameraPosition actual);
}
