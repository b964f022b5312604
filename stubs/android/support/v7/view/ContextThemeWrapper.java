// Stand-in for the Android support library's ContextThemeWrapper (Glide wraps a context with a
// theme through it): the framework's android.view.ContextThemeWrapper under the support name.
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
