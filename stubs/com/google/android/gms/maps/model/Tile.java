// Plain stand-in for the Google Maps Android API (no rendering).
package com.google.android.gms.maps.model;

/** One map tile: its size in pixels and the encoded image bytes (null for TileProvider.NO_TILE). */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) { this.width = width; this.height = height; this.data = data; }
}
