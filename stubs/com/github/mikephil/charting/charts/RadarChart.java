// Stand-in for MPAndroidChart's RadarChart (com.github.mikephil.charting.charts): a View that keeps
// its data and draws it plainly: a web with one spoke per entry (first spoke up, then clockwise),
// the spoke labels from the X axis formatter, each data set as a closed shape scaled between the
// Y axis minimum (centre) and maximum (outer web), optional values, description and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

import java.util.List;

public class RadarChart extends View {

    private static final int WEB_RINGS = 5;
    private static final int FILL_ALPHA = 85;

    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private RadarData data;
    private boolean touchEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    public RadarData getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch does nothing here beyond the plain View handling, unlike MPAndroidChart's radar
        // chart, which by default lets the user rotate the web by dragging.
        return touchEnabled && super.onTouchEvent(event);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (data == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", width / 2, height / 2, paint);
            return;
        }

        int spokes = 0;
        float dataMin = 0f;
        float dataMax = 0f;
        for (RadarDataSet set : data.getDataSets()) {
            List<RadarEntry> entries = set.getEntries();
            spokes = Math.max(spokes, entries.size());
            for (RadarEntry entry : entries) {
                dataMin = Math.min(dataMin, entry.getValue());
                dataMax = Math.max(dataMax, entry.getValue());
            }
        }
        if (spokes == 0) {
            return;
        }
        float min = yAxis.getAxisMinimum(dataMin);
        float max = yAxis.getAxisMaximum(dataMax);
        if (max <= min) {
            max = min + 1f;
        }

        float cx = width / 2;
        float cy = height / 2;
        float radius = Math.min(width, height) / 2 * 0.75f;

        // The web: spokes and rings.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(122, 122, 122));
        paint.setStrokeWidth(dp(1));
        for (int i = 0; i < spokes; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i, spokes), y(cy, radius, i, spokes), paint);
        }
        for (int ring = 1; ring <= WEB_RINGS; ring++) {
            canvas.drawPath(shape(cx, cy, radius * ring / WEB_RINGS, spokes, null, 0, 1), paint);
        }

        // Spoke labels.
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(xAxis.getTextSize()));
            paint.setTypeface(xAxis.getTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            float labelRadius = radius + paint.getTextSize();
            for (int i = 0; i < spokes; i++) {
                String label = xAxis.getValueFormatter() != null
                        ? xAxis.getValueFormatter().getFormattedValue(i, xAxis) : String.valueOf(i);
                canvas.drawText(label, x(cx, labelRadius, i, spokes) + dp(xAxis.getXOffset()),
                        y(cy, labelRadius, i, spokes) + dp(xAxis.getYOffset()), paint);
            }
        }

        // Ring values.
        if (yAxis.isEnabled() && yAxis.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(yAxis.getTextSize()));
            paint.setTypeface(yAxis.getTypeface());
            paint.setTextAlign(Paint.Align.LEFT);
            for (int ring = 0; ring <= WEB_RINGS; ring++) {
                float value = min + (max - min) * ring / WEB_RINGS;
                String label = yAxis.getValueFormatter() != null
                        ? yAxis.getValueFormatter().getFormattedValue(value, yAxis) : String.valueOf(value);
                canvas.drawText(label, cx + dp(yAxis.getXOffset()), cy - radius * ring / WEB_RINGS, paint);
            }
        }

        // The data sets.
        for (RadarDataSet set : data.getDataSets()) {
            Path path = shape(cx, cy, radius, spokes, set.getEntries(), min, max);
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(FILL_ALPHA);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            if (set.isDrawValuesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(dp(set.getValueTextSize()));
                paint.setTextAlign(Paint.Align.CENTER);
                List<RadarEntry> entries = set.getEntries();
                for (int i = 0; i < entries.size(); i++) {
                    float r = radius * scaled(entries.get(i).getValue(), min, max);
                    // Value labels come from String.valueOf, not from a value formatter as in
                    // MPAndroidChart.
                    canvas.drawText(String.valueOf(entries.get(i).getValue()), x(cx, r, i, spokes), y(cy, r, i, spokes), paint);
                }
            }
        }

        // Description (bottom right) and legend (bottom left).
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        // The stub's description text starts empty, so nothing is drawn until text is set, while
        // MPAndroidChart's default description shows a placeholder label.
        if (description.isEnabled() && !description.getText().isEmpty()) {
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTypeface(description.getTypeface());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), width - dp(description.getXOffset()), height - dp(description.getYOffset()), paint);
        }
        if (legend.isEnabled()) {
            paint.setTextSize(dp(legend.getTextSize()));
            paint.setTypeface(legend.getTypeface());
            paint.setTextAlign(Paint.Align.LEFT);
            float x = dp(legend.getXOffset());
            float y = height - dp(legend.getYOffset());
            for (RadarDataSet set : data.getDataSets()) {
                if (set.getLabel() == null || set.getLabel().isEmpty()) {
                    continue;
                }
                paint.setColor(set.getColor());
                canvas.drawRect(x, y - paint.getTextSize(), x + paint.getTextSize(), y, paint);
                x += paint.getTextSize() * 1.5f;
                paint.setColor(Color.BLACK);
                canvas.drawText(set.getLabel(), x, y, paint);
                x += paint.measureText(set.getLabel()) + paint.getTextSize();
            }
        }
    }

    private static float scaled(float value, float min, float max) {
        return Math.max(0f, (value - min) / (max - min));
    }

    /** A closed shape through one point per spoke: the entries' values, or the full radius when entries is null. */
    private static Path shape(float cx, float cy, float radius, int spokes, List<RadarEntry> entries, float min, float max) {
        Path path = new Path();
        int count = entries == null ? spokes : entries.size();
        for (int i = 0; i < count; i++) {
            float r = entries == null ? radius : radius * scaled(entries.get(i).getValue(), min, max);
            if (i == 0) {
                path.moveTo(x(cx, r, i, spokes), y(cy, r, i, spokes));
            } else {
                path.lineTo(x(cx, r, i, spokes), y(cy, r, i, spokes));
            }
        }
        path.close();
        return path;
    }

    private static double angle(int i, int spokes) {
        return Math.toRadians(-90.0 + 360.0 * i / spokes);
    }

    private static float x(float cx, float r, int i, int spokes) {
        return cx + (float) (r * Math.cos(angle(i, spokes)));
    }

    private static float y(float cy, float r, int i, int spokes) {
        return cy + (float) (r * Math.sin(angle(i, spokes)));
    }
}
