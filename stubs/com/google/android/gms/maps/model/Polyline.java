// Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model): a line kept by the
// stand-in GoogleMap with its points and stroke until it is removed or the map is cleared.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Polyline {

    private final List<LatLng> points;
    private final Consumer<Polyline> remover;
    private float width;
    private int color;
    private float zIndex;
    private boolean visible = true;
    private List<PatternItem> pattern;
    private boolean removed;

    /** Made by the stand-in GoogleMap, which is told of removal. */
    public Polyline(PolylineOptions options, Consumer<Polyline> remover) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.zIndex = options.zIndex;
        this.remover = remover;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Read by tests. */
    public int getColor() {
        return color;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Read by tests. */
    public boolean isVisible() {
        return visible;
    }

    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern == null ? null : new ArrayList<>(pattern);
    }

    public void remove() {
        if (!removed) {
            removed = true;
            remover.accept(this);
        }
    }
}
