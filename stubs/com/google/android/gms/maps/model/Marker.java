// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker kept by the
// stand-in GoogleMap until it is removed or the map is cleared.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final Consumer<Marker> remover;
    private final Consumer<Marker> infoWindowShower;
    private boolean removed;

    /** Made by the stand-in GoogleMap, which is told of removal and info-window requests. */
    public Marker(MarkerOptions options, Consumer<Marker> remover, Consumer<Marker> infoWindowShower) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.remover = remover;
        this.infoWindowShower = infoWindowShower;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
        if (!removed) {
            infoWindowShower.accept(this);
        }
    }

    public void remove() {
        if (!removed) {
            removed = true;
            remover.accept(this);
        }
    }
}
