/*
 * Drives the map's find-me button: each call advances a three-state map mode, restyles the button
 * for the new mode and returns that mode for the caller to keep, since nothing is stored here. A
 * mode of -1 is accepted as a starting value and leads to the static mode, and the padding comes
 * from a fixed dp size converted for the screen density.
 */
package com.syrivan.skitudelibrary.Utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.syrivan.skitudelibrary.R;

/*
* Methods to deal with Map's library logic
 */


public class UtilsMap {

    /**
     * changeMapModeIcon cycles these values static, follow GPS, follow GPS with heading, then back
     * to static.
     */
    public static final int MAP_MODE_STATIC = 1;
    public static final int MAP_MODE_FOLLOW_GPS = 2;
    public static final int MAP_MODE_FOLLOW_GPS_HEADING = 3;

    public static int changeMapModeIcon(int mode, View view, int resourceId, Context context) {
        int newMode = mode;

        try {
            ImageButton findMe = (ImageButton) view.findViewById(resourceId);

            int padding = getdpAsPixels(context);

            // Each branch sets background, icon and padding; any mode not listed is returned
            // unchanged. If the button cannot be found, the exception is swallowed before newMode
            // changes, so the old mode comes back.
            switch (mode) {
                case -1:
                    findMe.setBackgroundResource(R.drawable.button_map_white);
                    findMe.setImageResource(R.drawable.button_findme1);
                    newMode = MAP_MODE_STATIC;
                    findMe.setPadding(padding, padding, padding, padding);
                    break;

                case MAP_MODE_STATIC:
                    findMe.setBackgroundResource(R.drawable.button_map_blue);
                    findMe.setImageResource(R.drawable.button_findme2);
                    newMode = MAP_MODE_FOLLOW_GPS;
                    findMe.setPadding(padding, padding, padding, padding);
                    break;

                case MAP_MODE_FOLLOW_GPS:
                    findMe.setBackgroundResource(R.drawable.button_map_blue);
                    findMe.setImageResource(R.drawable.button_findme3);
                    newMode = MAP_MODE_FOLLOW_GPS_HEADING;
                    findMe.setPadding(padding, padding, padding, padding);
                    break;

                case MAP_MODE_FOLLOW_GPS_HEADING:
                    findMe.setBackgroundResource(R.drawable.button_map_white);
                    findMe.setImageResource(R.drawable.button_findme1);
                    newMode = MAP_MODE_STATIC;
                    findMe.setPadding(padding, padding, padding, padding);
                    break;

            }
        }catch (Exception e){

        }

        return newMode;
    }

    /*
     * Padding for the findme button: 9dp in pixels
     */
    public static int getdpAsPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.0 gives 18.5 and
        // then 18, density 1.5 gives 14.0 and then 14.
        return (int) (9.f * density + 0.5f);
    }
}
