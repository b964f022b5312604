// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model): a layer of tiles kept
// by the stand-in GoogleMap until it is removed or the map is cleared.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class TileOverlay {

    private final TileProvider tileProvider;
    private final Consumer<TileOverlay> remover;
    private boolean removed;

    /** Made by the stand-in GoogleMap, which is told of removal. */
    public TileOverlay(TileOverlayOptions options, Consumer<TileOverlay> remover) {
        this.tileProvider = options.tileProvider;
        this.remover = remover;
    }

    /** Read by tests: where the tiles of this layer come from. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            remover.accept(this);
        }
    }

    /** No tiles are fetched or drawn by the stand-in MapView, so there is no cache to clear. */
    public void clearTileCache() {
    }
}
