// Plain stand-in for the Google Maps Android API (no rendering).
package com.google.android.gms.maps;

/** Remembers the gesture switches; nothing reads them but callers and tests. */
public final class UiSettings {
    private boolean scroll = true, zoom = true, tilt = true, rotate = true;

    UiSettings() {}

    public void setAllGesturesEnabled(boolean enabled) { scroll = zoom = tilt = rotate = enabled; }
    public boolean isScrollGesturesEnabled() { return scroll; }
    public boolean isZoomGesturesEnabled() { return zoom; }
    public boolean isTiltGesturesEnabled() { return tilt; }
    public boolean isRotateGesturesEnabled() { return rotate; }
}
