// Stand-in for the Android support library's ContextCompat: resource and permission look-ups,
// handed on to the framework Context (all of them exist there since API 23).
package android.support.v4.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        // Unlike the library, which falls back below API 23, these call the API 23 methods
        // directly.
        return context.getColor(id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkSelfPermission(permission);
    }
}
