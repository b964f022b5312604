/*
 * Formats distance labels on the chart axis by converting the value with UnitConverter for the
 * unit system saved in preferences.
 */
package com.syrivan.skitudelibrary.Chart;

import android.content.Context;
import android.util.Pair;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisValueStringsDistance implements IAxisValueFormatter {

    private Context context;

    public AxisValueStringsDistance(Context ctx) {
        context = ctx;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String formattedDistance;
        Pair<String, String> formatted = UnitConverter.getDistanceWithCurrentUnitSystem(value, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
        // Only the number part of the pair is kept and the unit string is dropped, so axis labels
        // show bare numbers.
        formattedDistance = formatted.first;
        return formattedDistance;
    }

}
