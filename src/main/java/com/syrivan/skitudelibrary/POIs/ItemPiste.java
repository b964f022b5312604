/*
 * Plain model of a slope: id, difficulty string, name, opening state, map polyline and a reference
 * number. The constructors fill different subsets. Those without an opening-state argument set it
 * to 1, and any field not passed keeps its Java default, 0 or null. Equality and hashing use
 * idPiste only, so items with the same id but different names count as one in sets and map keys.
 */
package com.syrivan.skitudelibrary.POIs;

import com.google.android.gms.maps.model.Polyline;

public class ItemPiste {

    private int idPiste;
    private String dificultat;
    private String name;
    private int openingState;
    private Polyline polilinea;
    private int reference;

    public ItemPiste(){

    }

    public ItemPiste(int idPiste,String dificultat,String name,int openingState,int referencia){
        this.idPiste=idPiste;
        this.dificultat=dificultat;
        this.name=name;
        this.openingState=openingState;
        this.reference=referencia;

    }

    /**
     * Leaves dificultat null, so callers reading the difficulty must allow for that.
     */
    public ItemPiste(int idPiste,String name,int openingState,int referencia){
        this.idPiste=idPiste;
        this.name=name;
        this.openingState=openingState;
        this.reference=referencia;

    }

    public ItemPiste(int idPiste,String dificultat,String name,int openingState) {
        this.idPiste = idPiste;
        this.dificultat = dificultat;
        this.name = name;
        this.openingState = openingState;
    }

    /**
     * Opening state defaults to 1 here and in the two constructors below, and reference stays 0.
     */
    public ItemPiste(int idPiste,String dificultat,String name) {
        this.idPiste = idPiste;
        this.dificultat = dificultat;
        this.name = name;
        this.openingState = 1;
    }

    public ItemPiste(int idPiste) {
        this.idPiste = idPiste;
        this.openingState = 1;
    }

    public ItemPiste(int idPiste,String name) {
        this.idPiste = idPiste;
        this.name = name;
        this.openingState = 1;
    }

    public int getReference() {
        return reference;
    }

    public void setReference(int reference) {
        this.reference = reference;
    }

    public int getIdPiste() {
        return idPiste;
    }

    public void setIdPiste(int idPiste) {
        this.idPiste = idPiste;
    }

    public String getDificultat() {
        return dificultat;
    }

    public void setDificultat(String dificultat) {
        this.dificultat = dificultat;
    }

    public String getName() {
        return name;
    }

    public void setName(String nombre) {
        name = nombre;
    }

    public Polyline getPolilinea() {
        return polilinea;
    }

    public void setPolilinea(Polyline polilinea) {
        this.polilinea = polilinea;
    }

    public int getOpeningState() {
        return openingState;
    }

    public void setOpeningState(int openingState) {
        this.openingState = openingState;
    }

    public boolean equals(Object obj) {

        // Only idPiste is compared. Name, state, difficulty and polyline play no part in equality.
        ItemPiste p = (ItemPiste) obj;
        if (idPiste == p.getIdPiste())
            return true;
        else
            return false;
    }

    public int hashCode(){

        // Returns the id itself, which matches equals: equal ids give equal hashes.
        return this.idPiste;

    }
}
