// Stand-in for the Android support library's RoundedBitmapDrawable: draws a bitmap (at the
// density of the Resources it was made with) into its bounds; setCircular(true) draws it into
// the centred square with a corner radius of half its side, so the picture shows as a circle.
package android.support.v4.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public abstract class RoundedBitmapDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int width;
    private final int height;
    private boolean circular;
    private float cornerRadius;

    RoundedBitmapDrawable(int targetDensity, Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            width = bitmap.getScaledWidth(targetDensity);
            height = bitmap.getScaledHeight(targetDensity);
        } else {
            width = -1;
            height = -1;
        }
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
        if (circular) {
            updateCircularRadius();
        } else {
            cornerRadius = 0;
        }
        invalidateSelf();
    }

    private void updateCircularRadius() {
        Rect b = getBounds();
        int side = b.isEmpty() ? Math.min(width, height) : Math.min(b.width(), b.height());
        cornerRadius = Math.max(0, side) / 2f;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (circular) {
            updateCircularRadius();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Rect b = getBounds();
        RectF dst = new RectF(b);
        if (circular) {
            float side = Math.min(b.width(), b.height());
            dst.set(b.exactCenterX() - side / 2, b.exactCenterY() - side / 2,
                    b.exactCenterX() + side / 2, b.exactCenterY() + side / 2);
        }
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, Matrix.ScaleToFit.FILL);
        paint.getShader().setLocalMatrix(m);
        canvas.drawRoundRect(dst, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The support library reports OPAQUE when the drawable fills its bounds, is not circular,
        // has no corner radius, the bitmap has no alpha and the paint alpha is 255; this stub
        // always reports TRANSLUCENT.
        return PixelFormat.TRANSLUCENT;
    }
}
