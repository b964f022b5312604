// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data): the points of one
// line and how it is drawn.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color = 0xff8ceaff;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public List<Entry> getEntries() {
        return new ArrayList<>(entries);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Stored only: the stub LineChart draws no circles or values, whatever these flags say.
     */
    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }
}
