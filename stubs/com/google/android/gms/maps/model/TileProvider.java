// Stand-in for Google Maps' TileProvider (com.google.android.gms.maps.model): the source of the
// tiles of a tile overlay.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
