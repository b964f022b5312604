// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): a View that keeps
// its data and draws each data set plainly as a line scaled to the view, with the left axis labels
// from its formatter at the lowest and highest value.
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private boolean touchEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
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

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this draws nothing, unlike MPAndroidChart, which shows its no-data text in
        // the view.
        if (data == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        float spanX = Math.max(maxX - minX, 1e-6f);
        float spanY = Math.max(maxY - minY, 1e-6f);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        // Only the lines themselves are drawn here: circles, value labels, the X and right axes,
        // the description and the legend are ignored, unlike MPAndroidChart, which draws them
        // unless they are turned off.
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = (e.getX() - minX) / spanX * getWidth();
                float y = getHeight() - (e.getY() - minY) / spanY * getHeight();
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
        // The left axis gets just two labels, at the data's lowest and highest value, rather than
        // MPAndroidChart's computed set of axis labels.
        if (axisLeft.isEnabled() && axisLeft.getValueFormatter() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(10 * density);
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(maxY, axisLeft), 0, paint.getTextSize(), paint);
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(minY, axisLeft), 0, getHeight(), paint);
        }
    }
}
