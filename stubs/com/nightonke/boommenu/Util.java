// Stand-in for BoomMenu's Util (com.nightonke.boommenu).
package com.nightonke.boommenu;

import android.content.res.Resources;

/**
 * Rounds dp times the system display density.
 */
public class Util {

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
