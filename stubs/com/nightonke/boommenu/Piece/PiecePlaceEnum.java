// Stand-in for BoomMenu's PiecePlaceEnum (com.nightonke.boommenu.Piece): how many dots the closed
// button shows, and in how many rows.
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    DOT_4_2(4, 2),
    DOT_5_3(5, 2),
    DOT_6_3(6, 2);

    public final int pieces;
    public final int rows;

    PiecePlaceEnum(int pieces, int rows) {
        this.pieces = pieces;
        this.rows = rows;
    }
}
