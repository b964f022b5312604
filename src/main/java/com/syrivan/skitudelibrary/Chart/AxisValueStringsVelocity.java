/*
 * Formats speed labels on the chart axis by converting the value with UnitConverter for the unit
 * system saved in preferences, then appending the unit string.
 */
package com.syrivan.skitudelibrary.Chart;

import android.content.Context;
import android.util.Pair;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisValueStringsVelocity implements IAxisValueFormatter {

    private Context context;

    public AxisValueStringsVelocity(Context ctx) {
        context = ctx;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String formattedSpeed;
        Pair<String, String> formatted = UnitConverter.getSpeedWithCurrentUnitSystem(value, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
        // The number and unit are joined with no separator, so any space must come from the
        // converter's strings.
        formattedSpeed = formatted.first + formatted.second;
        return formattedSpeed;
    }

}
