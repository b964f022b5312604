// Stand-in for the Android support library's DrawableCompat: tinting, which framework drawables
// do themselves since API 21, so a drawable is its own wrapper.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {

    private DrawableCompat() {
    }

    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
