// Plain stand-in for the Google Maps Android API (no rendering).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
