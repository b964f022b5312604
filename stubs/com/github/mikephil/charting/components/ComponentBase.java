// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components): what every
// chart part (axis, legend, description) has: on/off, text size in dp, typeface and offsets in dp.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    private boolean enabled = true;
    private float textSize = 10f;
    private Typeface typeface;
    private float xOffset = 5f;
    private float yOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float sizeDp) {
        textSize = Math.max(6f, Math.min(24f, sizeDp));
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
