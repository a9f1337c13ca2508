// Plain stand-in for the Google Maps Android API (no rendering).
package com.google.android.gms.maps.model;

/** Only a description of the image, e.g. "defaultMarker(210.0)" or "fromResource(2131230850)"; equal descriptions are equal. */
public final class BitmapDescriptor {
    private final String description;

    BitmapDescriptor(String description) { this.description = description; }

    @Override public boolean equals(Object o) { return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).description.equals(description); }
    @Override public int hashCode() { return description.hashCode(); }
    @Override public String toString() { return description; }
}
