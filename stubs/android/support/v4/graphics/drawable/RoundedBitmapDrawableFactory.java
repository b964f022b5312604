// Stand-in for the Android support library's RoundedBitmapDrawableFactory: makes a
// RoundedBitmapDrawable of a bitmap at the density of the given Resources.
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

public final class RoundedBitmapDrawableFactory {

    private RoundedBitmapDrawableFactory() {
    }

    public static RoundedBitmapDrawable create(Resources res, Bitmap bitmap) {
        // With null res, the support class assumes 160 dpi.
        int density = res != null ? res.getDisplayMetrics().densityDpi
                : (bitmap != null ? bitmap.getDensity() : android.util.DisplayMetrics.DENSITY_DEFAULT);
        return new RoundedBitmapDrawable(density, bitmap) {
        };
    }
}
