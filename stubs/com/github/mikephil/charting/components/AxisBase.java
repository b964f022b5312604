// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): an axis with
// an optional fixed range, its labels and their formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private Float axisMinimum;
    private Float axisMaximum;
    private boolean drawLabels = true;
    private IAxisValueFormatter valueFormatter;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The fixed minimum, or the given value when none was set. */
    public float getAxisMinimum(float dataMinimum) {
        return axisMinimum != null ? axisMinimum : dataMinimum;
    }

    /** The fixed maximum, or the given value when none was set. */
    public float getAxisMaximum(float dataMaximum) {
        return axisMaximum != null ? axisMaximum : dataMaximum;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
