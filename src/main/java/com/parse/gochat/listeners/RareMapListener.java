/*
 * Shows a single rare-monster sighting on a Google Map. Once the map is ready, onMapReady stores
 * it in the static mMap, registers this object for camera, marker and info-window events, centres
 * the camera on the device's last-known fix and then calls addMarkers, which drops a violet marker
 * for the first alert and opens its info window after a short delay. Both methods read the first
 * entries of rareAlertLocation and rareAlertObject, so those lists must be filled before the map
 * becomes ready.
 */
package com.parse.gochat.listeners;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.gochat.activities.MainActivity;

import java.util.ArrayList;

public class RareMapListener extends MainActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    static double radiusKm = 1.0;
    static ArrayList<String> geoKeys = new ArrayList<>();
    static ArrayList<GeoLocation> geoLocations = new ArrayList<>();
    public static String type = "stops";
    public static int dynamicMapZoom = 14;
    static BitmapDescriptor rareMarker;
    public static GoogleMap mMap;
    boolean keepStops = false;
    public static Circle circle;
    int radiusMeters = 1000;

    @Override
    public void onCameraIdle() {
    }

    @Override
    public void onCameraMove() {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default click behaviour, which centres on the marker and
        // opens its info window; keepStops only records that a marker was tapped.
        keepStops = true;
        return false;
    }

    public static class GetValue {
        public Long serverTimestamp;
        public String title;
        public String text;
        public int loctype;
        public String expireat;
    }

    /**
     * Requires mMap to be set by onMapReady and both lists to hold at least one entry, otherwise
     * get(0) throws. The marker sits at rareAlertLocation's first point with the first alert's
     * second string as snippet, while the camera follows newLocations; onMapReady passes
     * rareAlertLocation for both, so they coincide.
     */
    public static void addMarkers(String alertKey,ArrayList<GeoLocation> newLocations) {
        rareMarker = BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_VIOLET);
        final Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(rareAlertLocation.get(0).latitude, rareAlertLocation.get(0).longitude))
                        .title("Rare monster sighted!")
                        .icon(rareMarker)
                        .snippet(rareAlertObject.get(0)[1])
        );
        LatLng latLng = new LatLng(newLocations.get(0).latitude, newLocations.get(0).longitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // Show the info window shortly after the marker has been added

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                marker.showInfoWindow();
            }
        }, 500);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.v("RIFTER","GOOGLE MAP READY");
        mMap = googleMap;
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        Location lastKnownLocation = null;
        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isPassiveEnabled = locationManager
                .isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // Providers are tried in the order passive, network, GPS, and only the first enabled one
        // is asked; if it holds no cached fix, lastKnownLocation stays null even when a later
        // provider has one.
        if (isPassiveEnabled) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            Log.v("RIFTERSERVICE", "PASSIVE");
        } else if (isNetworkEnabled) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Log.v("RIFTERSERVICE", "NETWORK");
        } else if (isGPSEnabled) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Log.v("RIFTERSERVICE", "GPS");
        }

        mMap.setMyLocationEnabled(true);
        // Stays at 0,0 when no last-known fix is available; addMarkers recentres on the sighting.
        double latitude = 0, longitude = 0;
        if (lastKnownLocation != null) {
            latitude = lastKnownLocation.getLatitude();
            longitude = lastKnownLocation.getLongitude();
        }
        LatLng latLng = new LatLng(latitude, longitude);
        // Removes any markers, shapes and overlays already on the map, so after this call only the
        // sighting marker added next is shown.
        mMap.clear();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, dynamicMapZoom));
        // The first alert's first string goes in as alertKey and rareAlertLocation doubles as
        // newLocations, so the camera ends on the sighting rather than on the device.
        addMarkers(rareAlertObject.get(0)[0],rareAlertLocation);
    }

}
