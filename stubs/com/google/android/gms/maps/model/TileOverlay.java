// Plain stand-in for the Google Maps Android API (no rendering).
package com.google.android.gms.maps.model;

import java.util.List;

/** A tile layer on a map; tiles are never fetched, as nothing is drawn. */
public final class TileOverlay {
    private final TileProvider tileProvider;
    private final List<TileOverlay> owner;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) { tileProvider = options.getTileProvider(); this.owner = owner; }

    /** Not in the real API: the provider the overlay was made with. */
    public TileProvider getTileProvider() { return tileProvider; }
    public void clearTileCache() {}
    public void remove() { owner.remove(this); }
}
