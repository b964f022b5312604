// Stand-in for the Android support library's PagerAdapter: the framework's own copy,
// com.android.internal.widget.PagerAdapter, under the support name.
package android.support.v4.view;

public abstract class PagerAdapter extends com.android.internal.widget.PagerAdapter {

    public PagerAdapter() {
    }
}
