// Stand-in for MPAndroidChart's RadarDataSet (com.github.mikephil.charting.data): the entries of
// one radar shape and how it is drawn.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class RadarDataSet {

    private final List<RadarEntry> entries;
    private final String label;
    private int color = 0xff8ceaff;
    private int fillColor = 0xff8ceaff;
    private boolean drawFilled;
    private float lineWidth = 2.5f;
    private float valueTextSize = 17f;
    private boolean drawValues = true;
    private boolean drawHorizontalHighlightIndicator = true;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public List<RadarEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    /** Width in dp, between 0.2 and 10. */
    public void setLineWidth(float width) {
        // The clamped width is stored as given, while MPAndroidChart converts it to pixels, so
        // getLineWidth differs.
        this.lineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** Size in dp of the value labels. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** Only matters when a value is highlighted by touch, which the stand-in chart does not do. */
    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        this.drawHorizontalHighlightIndicator = enabled;
    }
}
