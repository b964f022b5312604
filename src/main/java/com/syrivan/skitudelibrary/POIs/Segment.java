/*
 * Holds a line segment between two piste nodes, a and b, exposed both as public fields and through
 * getters and setters.
 */
package com.syrivan.skitudelibrary.POIs;

public class Segment {

    public ItemPisteNode a;
    public ItemPisteNode b;

    public ItemPisteNode getA() {
        return a;
    }

    public void setA(ItemPisteNode a) {
        this.a = a;
    }

    public ItemPisteNode getB() {
        return b;
    }

    public void setB(ItemPisteNode b) {
        this.b = b;
    }
}
