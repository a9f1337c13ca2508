// Plain stand-in for the Google Maps Android API (no rendering).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the shapes, camera and listeners of one map. Camera changes are applied at once; the
 * move and idle listeners then run from the main looper, once per burst of changes.
 */
public class GoogleMap {
    /**
     * Keeps a map's shapes, camera and listeners in memory and draws nothing; unlike the real
     * class it can be built directly and has test hooks to inspect shapes and simulate taps.
     */
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f);
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private boolean myLocationEnabled, cameraEventsPending;
    private int nextMarkerId;
    private Handler handler;

    public GoogleMap() {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes markers, circles and tile overlays; camera and listeners stay. */
    public void clear() {
        for (Marker m : new ArrayList<>(markers)) m.remove();
        circles.clear();
        tileOverlays.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        scheduleCameraEvents();
    }

    /** No animation without a renderer: the camera jumps like moveCamera. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    /**
     * Does nothing, since every camera change here is complete as soon as it is made.
     */
    public void stopAnimation() {}

    public CameraPosition getCameraPosition() { return camera; }

    public UiSettings getUiSettings() { return uiSettings; }

    /**
     * No location permission is checked, whereas the real setMyLocationEnabled throws
     * SecurityException without it; no location dot is shown either.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { cameraMoveListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }

    private void scheduleCameraEvents() {
        if (cameraEventsPending) return;
        cameraEventsPending = true;
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            cameraEventsPending = false;
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    // ---- Not part of the real API: inspection and simulated user input for tests. ----

    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Circle> getCircles() { return new ArrayList<>(circles); }
    public List<TileOverlay> getTileOverlays() { return new ArrayList<>(tileOverlays); }

    /** A tap on a marker; unless the listener returns true, its info window opens and the camera centres on it. */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    public void performMapClick(LatLng latLng) {
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }
}
