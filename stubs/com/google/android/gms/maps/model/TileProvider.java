// Plain stand-in for the Google Maps Android API (no rendering).
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned when there is no tile at the asked position. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
