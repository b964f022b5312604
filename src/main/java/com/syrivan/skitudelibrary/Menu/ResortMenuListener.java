/*
 * Callback that is told when the resort menu opens and when it closes.
 */
package com.syrivan.skitudelibrary.Menu;

public interface ResortMenuListener {

    void OnOpenResortMenu();

    void OnCloseResortMenu();

}
