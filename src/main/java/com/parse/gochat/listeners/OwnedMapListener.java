/*
 * Hosts the callbacks for a map stored in the static ownedMap. Once the map is ready, this object
 * registers for camera, marker and info-window events. Only the info-window click does any work:
 * it opens the gym info subview for the id in the marker's tag. Marker clicks return false,
 * keeping the map's default behaviour.
 */
package com.parse.gochat.listeners;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.utils.Utils;

import java.util.ArrayList;

public class OwnedMapListener extends MainActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    public static GoogleMap ownedMap;
    public static String type = "stops";
    static double radiusKm = 1; // km
    public static ArrayList<String> gymKeyList = new ArrayList<>();
    static ArrayList<String> gymKeys = new ArrayList<>();

    @Override
    public void onMapReady(GoogleMap googleMap) {

        ownedMap = googleMap;

        ownedMap.setOnCameraIdleListener(this);
        ownedMap.setOnCameraMoveListener(this);
        ownedMap.setOnMarkerClickListener(this);
        ownedMap.setOnInfoWindowClickListener(this);
    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Utils.showSubView(gymInfoLayout);
        // The tag is turned into text and parsed. A marker whose tag is null or not a whole number
        // makes parseInt throw NumberFormatException.
        Utils.buildGymInfoPage(Integer.parseInt(marker.getTag() + ""));
    }
}
