/*
 * Plain holder for one point: an integer id with its latitude and longitude.
 */
package com.syrivan.skitudelibrary.Navigator;

public class VertexPoi {
    int id;
    double lat;
    double lon;

    public VertexPoi(int id, String name, int groomed, double lat, double lon) {
        this.id = id;
        this.lat = lat;
        this.lon = lon;
    }
}
