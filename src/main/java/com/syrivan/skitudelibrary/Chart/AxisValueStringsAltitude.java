/*
 * Formats altitude labels on the chart axis using the unit system saved in preferences. For
 * "metric" it prints whole metres followed by " m". For any other system it joins the number and
 * unit strings returned by UnitConverter.
 */
package com.syrivan.skitudelibrary.Chart;

import android.content.Context;
import android.util.Pair;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisValueStringsAltitude implements IAxisValueFormatter {

    private Context context;

    public AxisValueStringsAltitude(Context ctx) {
        context = ctx;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String formattedAltitude;
        if (SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem().equals("metric")) {
            // The int cast truncates toward zero, so 1234.9 becomes "1234 m".
            formattedAltitude = (int) value + " m";
        } else {
            Pair<String, String> formatted = UnitConverter.getDistanceWithCurrentUnitSystem(value, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
            // The two parts are joined directly, so the second string must carry any spacing.
            formattedAltitude = formatted.first + formatted.second;
        }
        return formattedAltitude;
    }

}
