// Stand-in for the Android support library's AppCompatResources (Glide loads drawables with it):
// the framework Context reads vector and state-list drawables itself.
package android.support.v7.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {

    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
