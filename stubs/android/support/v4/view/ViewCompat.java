// Stand-in for the Android support library's ViewCompat: the nested-scroll axis constants, the
// same values as the framework View's.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static final int SCROLL_AXIS_NONE = View.SCROLL_AXIS_NONE;
    public static final int SCROLL_AXIS_HORIZONTAL = View.SCROLL_AXIS_HORIZONTAL;
    public static final int SCROLL_AXIS_VERTICAL = View.SCROLL_AXIS_VERTICAL;

    protected ViewCompat() {
    }
}
