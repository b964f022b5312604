/*
 * Plain holder linking a map Polyline to the PolylineOptions it was built with, the slope id it
 * belongs to, its colour and a reference number. The fields are public and also have accessors, so
 * they can be read or written either way. There is no logic.
 */
package com.syrivan.skitudelibrary.POIs;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class ItemLine {

    public Polyline line;
    public PolylineOptions lineOptions;
    public int idPista;
    public int color;
    private int reference;


    public int getReference() {
        return reference;
    }

    public void setReference(int reference) {
        this.reference = reference;
    }


    public Polyline getLine() {
        return line;
    }

    public void setLine(Polyline line) {
        this.line = line;
    }

    public PolylineOptions getLineOptions() {
        return lineOptions;
    }

    public void setLineOptions(PolylineOptions lineOptions) {
        this.lineOptions = lineOptions;
    }

    public int getIdPista() {
        return idPista;
    }

    public void setIdPista(int idPista) {
        this.idPista = idPista;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
