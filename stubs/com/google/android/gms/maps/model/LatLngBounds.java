// Stand-in for Google Maps' LatLngBounds and its Builder (com.google.android.gms.maps.model):
// a latitude range and a longitude range that may cross the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * This stub accepts any pair of corners, unlike Google Maps, which throws
     * IllegalArgumentException when the southwest latitude is above the northeast latitude.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && containsLongitude(point.longitude);
    }

    /** The smallest bounds holding these bounds and the point; it grows east or west, whichever is shorter. */
    public LatLngBounds including(LatLng point) {
        double south = Math.min(southwest.latitude, point.latitude);
        double north = Math.max(northeast.latitude, point.latitude);
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (!containsLongitude(point.longitude)) {
            if (eastwardDistance(point.longitude, west) < eastwardDistance(east, point.longitude)) {
                west = point.longitude;
            } else {
                east = point.longitude;
            }
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (east < west) {
            east += 360.0;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0, (west + east) / 2.0);
    }

    private boolean containsLongitude(double lng) {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return west <= east ? (lng >= west && lng <= east) : (lng >= west || lng <= east);
    }

    /** Degrees travelled going east from one longitude to the other. */
    private static double eastwardDistance(double from, double to) {
        return ((to - from) % 360.0 + 360.0) % 360.0;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static final class Builder {
        private LatLngBounds bounds;

        public Builder include(LatLng point) {
            bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
            return this;
        }

        public LatLngBounds build() {
            if (bounds == null) {
                throw new IllegalStateException("no included points");
            }
            return bounds;
        }
    }
}
