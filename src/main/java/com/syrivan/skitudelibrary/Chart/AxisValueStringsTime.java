/*
 * Formats a chart axis value, taken as seconds, as a time label whose precision depends on its
 * size.
 */
package com.syrivan.skitudelibrary.Chart;

import android.content.Context;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisValueStringsTime implements IAxisValueFormatter {

    private Context context;

    public AxisValueStringsTime(Context ctx) {
        context = ctx;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String formattedTime;
        int time = (int) value;
        int hours = time / 3600;
        // For example, 3725 gives 1 hour, 125 % 60 leftover leads to 2 minutes, and 5 seconds, so
        // the label is "01:02:05"; 95 gives "01:35" and 42 gives "42s".
        int mins = (int) (value % 3600) / 60;
        int secs = time % 60;

        // Hours appear only when they are non-zero, and minutes only from 60 seconds upward.
        if (hours > 0)
            formattedTime = String.format("%02d:%02d:%02d", hours, mins, secs);
        else if (mins > 0)
            formattedTime = String.format("%02d:%02d", mins, secs);
        else
            formattedTime = String.format("%02ds", secs);

        return formattedTime;
    }

}
