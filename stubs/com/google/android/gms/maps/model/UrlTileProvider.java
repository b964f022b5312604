// Stand-in for Google Maps' UrlTileProvider (com.google.android.gms.maps.model): tiles of a given
// size in pixels, each fetched from the URL the subclass gives for (x, y, zoom).
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {

    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * No tile is fetched from this URL here; Google Maps' UrlTileProvider loads each tile from it.
     */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
