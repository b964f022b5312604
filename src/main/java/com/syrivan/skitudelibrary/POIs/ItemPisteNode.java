/*
 * Pairs a latitude and longitude with the id of the slope it belongs to and an integer order
 * value. lat and lon are public, while idPiste and nodeOrder are package-private and otherwise
 * reached through accessors. There is no logic.
 */
package com.syrivan.skitudelibrary.POIs;

public class ItemPisteNode {
    int idPiste;
    public double lat;
    public double lon;
    int nodeOrder;

    public ItemPisteNode() {

    }

    public ItemPisteNode(int idPiste, double lat, double lon, int nodeOrder) {

        this.idPiste = idPiste;
        this.lat = lat;
        this.lon = lon;
        this.nodeOrder = nodeOrder;

    }

    public int getNodeOrder() {
        return nodeOrder;
    }

    public void setNodeOrder(int nodeOrder) {
        this.nodeOrder = nodeOrder;
    }

    public int getIdPiste() {
        return idPiste;
    }

    public void setIdPiste(int idPiste) {
        this.idPiste = idPiste;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

}
