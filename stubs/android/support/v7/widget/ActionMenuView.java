// Stand-in for the Android support library's ActionMenuView: the framework's
// android.widget.ActionMenuView under the support name (OnMenuItemClickListener inherited).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ActionMenuView extends android.widget.ActionMenuView {

    public ActionMenuView(Context context) {
        super(context);
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
