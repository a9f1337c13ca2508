// Plain stand-in for the Google Maps Android API (no rendering).
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map; the map creates it and passes the list it is kept in, so remove() takes it off. */
public final class Marker {
    private final String id;
    private final List<Marker> owner;
    private final LatLng position;
    private final String title, snippet;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        this.id = id;
        this.owner = owner;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    /** Not in the real API: the icon last given, null for the default marker. */
    public BitmapDescriptor getIcon() { return icon; }
    public void setTag(Object tag) { this.tag = tag; }
    public Object getTag() { return tag; }

    /** Opens this info window and closes any other on the same map. */
    public void showInfoWindow() {
        for (Marker m : owner) m.infoWindowShown = false;
        infoWindowShown = true;
    }

    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }

    @Override public String toString() { return "Marker{" + id + ", " + position + ", title=" + title + "}"; }
}
