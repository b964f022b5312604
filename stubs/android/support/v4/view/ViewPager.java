// Stand-in for the Android support library's ViewPager: the framework's own copy,
// com.android.internal.widget.ViewPager, under the support name (OnPageChangeListener and the
// other nested types inherited). The framework copy takes a single page listener; this class
// adds the support list of listeners (add/remove/clear), all called for every page event.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class ViewPager extends com.android.internal.widget.ViewPager {
    private final ArrayList<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private OnPageChangeListener singleListener;

    public ViewPager(Context context) {
        super(context);
        init();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener l : listeners()) {
                    l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener l : listeners()) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener l : listeners()) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Added listeners run before the one given to setOnPageChangeListener. The support class calls
     * that one first.
     */
    private ArrayList<OnPageChangeListener> listeners() {
        ArrayList<OnPageChangeListener> all = new ArrayList<>(pageChangeListeners);
        if (singleListener != null) {
            all.add(singleListener);
        }
        return all;
    }

    /** Kept beside the listeners added with addOnPageChangeListener, as in the support class. */
    @Override
    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        singleListener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }
}
