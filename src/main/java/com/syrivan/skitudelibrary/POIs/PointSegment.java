package com.syrivan.skitudelibrary.POIs;

/**
 * A point in degrees, used as the end of a segment. The fields are public so the navigator and
 * the map code can read and set them directly.
 */
public class PointSegment {

    /**
     * Latitude and longitude in degrees. No range is checked, so any value given is kept and can
     * be changed later.
     */
    public double lat;
    public double lon;

    public PointSegment(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
