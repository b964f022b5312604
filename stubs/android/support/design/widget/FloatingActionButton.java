// Stand-in for the Android support library's FloatingActionButton: an ImageButton (its tint and
// elevation are the framework View's) that show() and hide() make visible or gone. Its Behavior
// is the plain CoordinatorLayout.Behavior for it, which a layout or subclass may replace.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows and hides at once here; the library animates the change.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public static class Behavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
