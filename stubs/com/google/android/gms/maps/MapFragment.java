/*
 * Stand-in for the Google Maps MapFragment (play-services-maps draws only through Google Play
 * services on a device). A map is a renderer: this fragment shows a plain grey area and hands
 * the caller a GoogleMap stand-in that keeps what is put on it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap mapa = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = new View(inflater.getContext());
        vista.setBackgroundColor(Color.rgb(200, 200, 200));
        return vista;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mapa));
    }
}
