// Stand-in for Google Maps' PolygonOptions (com.google.android.gms.maps.model): the outline, fill
// and stroke of a new polygon.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();
    int fillColor;
    int strokeColor = 0xff000000;
    float strokeWidth = 10f;
    float zIndex;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
