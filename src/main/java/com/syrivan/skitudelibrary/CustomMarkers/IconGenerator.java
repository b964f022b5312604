package com.syrivan.skitudelibrary.CustomMarkers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws map marker icons: a text in a rounded bubble with a small pointer at the bottom centre,
 * which is where the marker sits. Style 2 is a white bubble with dark text; any other style a
 * grey one. Sizes follow the screen density.
 */
public class IconGenerator {

    private static final int STYLE_WHITE = 2;

    private final float density;
    /**
     * Defaults to 0, so icons are grey until setStyle(2) is called.
     */
    private int style;

    public IconGenerator(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * text must not be null, because its length is read for the bounds.
     */
    public Bitmap makeIcon(String text) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(style == STYLE_WHITE ? Color.BLACK : Color.WHITE);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int padding = Math.round(8 * density);
        int pointer = Math.round(6 * density);
        // Example at density 2: padding 16, pointer 12, text 40×20 gives a bubble of 72×52 and a
        // bitmap of 72×64.
        int bubbleWidth = Math.max(bounds.width(), 1) + 2 * padding;
        int bubbleHeight = Math.max(bounds.height(), 1) + 2 * padding;

        Bitmap bitmap = Bitmap.createBitmap(bubbleWidth, bubbleHeight + pointer, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setColor(style == STYLE_WHITE ? Color.WHITE : Color.DKGRAY);
        float corner = 4 * density;
        canvas.drawRoundRect(new RectF(0, 0, bubbleWidth, bubbleHeight), corner, corner, bubblePaint);

        Path arrow = new Path();
        // A triangle 2 × pointer wide hangs under the bubble, with its tip at the bitmap's bottom
        // centre.
        arrow.moveTo(bubbleWidth / 2f - pointer, bubbleHeight);
        arrow.lineTo(bubbleWidth / 2f + pointer, bubbleHeight);
        arrow.lineTo(bubbleWidth / 2f, bubbleHeight + pointer);
        arrow.close();
        canvas.drawPath(arrow, bubblePaint);

        // bounds.top is negative (above the baseline), so subtracting it puts the glyph tops at
        // padding.
        canvas.drawText(text, padding - bounds.left, padding - bounds.top, textPaint);
        return bitmap;
    }
}
