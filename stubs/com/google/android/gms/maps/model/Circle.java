// Plain stand-in for the Google Maps Android API (no rendering).
package com.google.android.gms.maps.model;

import java.util.List;

/** A circle on a map; the map creates it and passes the list it is kept in, so remove() takes it off. */
public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private final double radius;
    private final int strokeColor, fillColor;
    private final float strokeWidth;

    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        center = options.getCenter();
        radius = options.getRadius();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        fillColor = options.getFillColor();
    }

    public void setCenter(LatLng center) { this.center = center; }
    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public int getStrokeColor() { return strokeColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public int getFillColor() { return fillColor; }
    public void remove() { owner.remove(this); }
}
