// Stand-in for the Android support library's BottomSheetBehavior: the Behavior of a bottom sheet,
// holding its state and peek height; setState moves the sheet (STATE_HIDDEN hides it, the others
// show it) and tells the BottomSheetCallback.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private int state = STATE_COLLAPSED;
    private int peekHeight;
    private BottomSheetCallback callback;
    V sheet;

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }

    public BottomSheetBehavior() {
    }

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) lp).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        BottomSheetBehavior<V> result = (BottomSheetBehavior<V>) behavior;
        result.sheet = view;
        return result;
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = Math.max(0, peekHeight);
    }

    public int getPeekHeight() {
        return peekHeight;
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        if (sheet != null) {
            // This hides the sheet by setting it GONE and reports the new state at once, unlike
            // the library, which slides the sheet through STATE_SETTLING and refuses STATE_HIDDEN
            // unless the sheet is hideable.
            sheet.setVisibility(newState == STATE_HIDDEN ? View.GONE : View.VISIBLE);
            if (callback != null) {
                callback.onStateChanged(sheet, newState);
            }
        }
    }
}
