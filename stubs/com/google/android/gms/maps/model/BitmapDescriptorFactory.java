// Plain stand-in for the Google Maps Android API (no rendering).
package com.google.android.gms.maps.model;

/**
 * Each descriptor only records the call that made it as text; no image is loaded.
 */
public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_ORANGE = 30f;
    public static final float HUE_YELLOW = 60f;
    public static final float HUE_GREEN = 120f;
    public static final float HUE_CYAN = 180f;
    public static final float HUE_AZURE = 210f;
    public static final float HUE_BLUE = 240f;
    public static final float HUE_VIOLET = 270f;
    public static final float HUE_MAGENTA = 300f;
    public static final float HUE_ROSE = 330f;

    private BitmapDescriptorFactory() {}

    /** The default (red) marker, equal to defaultMarker(HUE_RED). */
    public static BitmapDescriptor defaultMarker() { return defaultMarker(HUE_RED); }

    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor("defaultMarker(" + hue + ")"); }

    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor("fromResource(" + resourceId + ")"); }
}
