/*
 * Rounds the corners of images loaded through Glide. transform paints the source through a clamped
 * BitmapShader into a pooled bitmap of the same size, inside a rectangle inset by the margin.
 * updateDiskCacheKey, equals and hashCode all depend on radius and margin, so Glide keeps separate
 * cached results for each pair.
 */
package com.syrivan.skitudelibrary.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of an image. radius and margin are in pixels; the
 * margin is left transparent around the rounded image.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.syrivan.skitudelibrary.Utils.RoundedCornersTransformation";

    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // The result has the source's own size, with alpha, so the corners and the margin stay
        // transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For example, a 200x100 source with margin 10 is drawn in the rectangle (10,10)-(190,90),
        // each corner rounded with the given radius.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Eight bytes hold the two ints, radius first, then margin.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(margin).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).margin == margin;
    }

    @Override
    public int hashCode() {
        // Built from the same fields equals compares, so equal transformations get equal hashes.
        return ID.hashCode() + radius * 1000 + margin * 10;
    }
}
