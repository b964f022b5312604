// Stand-in for BoomMenu's ButtonPlaceEnum (com.nightonke.boommenu.BoomButtons): how the buttons of
// the open menu are laid out: how many buttons, at most how many in a row.
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceEnum {
    SC_4_2(4, 2),
    SC_5_3(5, 3),
    SC_6_3(6, 3);

    public final int buttons;
    public final int perRow;

    ButtonPlaceEnum(int buttons, int perRow) {
        this.buttons = buttons;
        this.perRow = perRow;
    }
}
