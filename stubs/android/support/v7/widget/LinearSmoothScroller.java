// Stand-in for the Android support library's LinearSmoothScroller: the framework's
// com.android.internal.widget.LinearSmoothScroller under the support name.
package android.support.v7.widget;

import android.content.Context;

public class LinearSmoothScroller extends com.android.internal.widget.LinearSmoothScroller {

    public LinearSmoothScroller(Context context) {
        super(context);
    }
}
