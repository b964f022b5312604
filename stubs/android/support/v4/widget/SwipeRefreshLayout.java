// Stand-in for the Android support library's SwipeRefreshLayout: a FrameLayout around the
// scrolling view it holds. Pulling down past a trigger distance while that view is at its top
// shows the spinner and calls the OnRefreshListener; setRefreshing shows or hides the spinner
// without calling it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    private final ProgressBar spinner;
    private final int touchSlop;
    private final float triggerDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The spinner is a plain ProgressBar that appears or hides at once, and during a pull nothing
     * follows the finger, unlike the support widget, whose circle indicator is dragged down and
     * animated.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            spinner.bringToFront();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner) {
                return child.canScrollVertically(-1);
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            dragging = false;
            return false;
        }
        trackDrag(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        trackDrag(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // The pull is judged only on release, and onRefresh is called at once, whereas the
            // support widget calls it after its indicator has animated into the refreshing
            // position.
            boolean pulled = ev.getY() - downY > triggerDistance;
            dragging = false;
            if (pulled) {
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }
        return true;
    }

    private void trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
    }
}
