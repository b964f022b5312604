// Stand-in for Google Maps' Polygon (com.google.android.gms.maps.model): a shape kept by the
// stand-in GoogleMap until it is removed or the map is cleared.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Polygon {

    private final List<LatLng> points;
    private final int fillColor;
    private final Consumer<Polygon> remover;
    private boolean removed;

    /** Made by the stand-in GoogleMap, which is told of removal. */
    public Polygon(PolygonOptions options, Consumer<Polygon> remover) {
        // Stroke colour, stroke width and z-index are dropped here; Google Maps' Polygon keeps
        // them.
        this.points = new ArrayList<>(options.points);
        this.fillColor = options.fillColor;
        this.remover = remover;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            remover.accept(this);
        }
    }
}
