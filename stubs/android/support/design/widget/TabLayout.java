// Stand-in for the Android support library's TabLayout: a horizontal row of tabs. Its first
// child is the LinearLayout strip holding one view per tab (the tab's custom view, or its icon
// and text); a click on a tab view selects the tab, the selected tab is underlined in the
// indicator colour, and the tab listeners hear of every selection, unselection and reselection.
// TabItem children of a layout become tabs. TabLayoutOnPageChangeListener selects the tab of the
// page a ViewPager shows.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {
    public static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_CENTER = 1;

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> listeners = new ArrayList<>();
    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private OnTabSelectedListener setListener;
    private Tab selected;
    private int tabGravity = GRAVITY_FILL;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        indicatorHeight = Math.round(2 * context.getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFFFFFFFF);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (selected != null && selected.view.getParent() == this) {
                    View v = selected.view;
                    canvas.drawRect(v.getLeft(), getHeight() - indicatorHeight, v.getRight(), getHeight(),
                            indicatorPaint);
                }
            }
        };
        strip.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(strip, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // TabItems declared in a layout become tabs; anything else is a plain child.
    @Override
    public void addView(View child) {
        // Any other child reaches HorizontalScrollView, which already holds the strip and so
        // throws IllegalStateException; the library's TabLayout throws IllegalArgumentException
        // for any child that is not a TabItem.
        if (!addTabItem(child)) {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (!addTabItem(child)) {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (!addTabItem(child)) {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!addTabItem(child)) {
            super.addView(child, index, params);
        }
    }

    private boolean addTabItem(View child) {
        if (!(child instanceof TabItem)) {
            return false;
        }
        TabItem item = (TabItem) child;
        Tab tab = newTab();
        if (item.customLayout != 0) {
            tab.setCustomView(item.customLayout);
        }
        tab.setIcon(item.icon);
        tab.setText(item.text);
        addTab(tab);
        return true;
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        tabs.add(tab);
        renumber();
        strip.addView(tab.view, tabLayoutParams());
        if (setSelected) {
            tab.select();
        }
    }

    public void removeTabAt(int position) {
        Tab removed = tabs.remove(position);
        strip.removeView(removed.view);
        removed.position = -1;
        renumber();
        if (removed == selected) {
            // This drops the selection without telling listeners, unlike the library's
            // removeTabAt, which goes through selectTab so listeners hear onTabUnselected for the
            // removed tab, and which also clears that tab's text, icon and tag.
            removed.view.setSelected(false);
            selected = null;
            if (!tabs.isEmpty()) {
                selectTab(tabs.get(Math.max(0, position - 1)));
            }
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selected != null ? selected.position : -1;
    }

    public void setTabGravity(int gravity) {
        tabGravity = gravity;
        for (Tab tab : tabs) {
            tab.view.setLayoutParams(tabLayoutParams());
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        strip.invalidate();
    }

    /** Replaces the listener set by an earlier call; listeners added with add... stay. */
    @Deprecated
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        if (setListener != null) {
            listeners.remove(setListener);
        }
        setListener = listener;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // GRAVITY_CENTER only stops the tabs from sharing the width; the strip keeps its default
        // start gravity, so the tabs sit at the left, while the library centres them.
        return tabGravity == GRAVITY_FILL
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void renumber() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).position = i;
        }
    }

    void selectTab(Tab tab) {
        Tab old = selected;
        // Listeners are called in the order they were added, unlike the library, which calls them
        // from the last added to the first.
        ArrayList<OnTabSelectedListener> copy = new ArrayList<>(listeners);
        if (old == tab) {
            if (tab != null) {
                for (OnTabSelectedListener l : copy) {
                    l.onTabReselected(tab);
                }
            }
            return;
        }
        if (old != null) {
            old.view.setSelected(false);
            for (OnTabSelectedListener l : copy) {
                l.onTabUnselected(old);
            }
        }
        selected = tab;
        if (tab != null) {
            tab.view.setSelected(true);
            for (OnTabSelectedListener l : copy) {
                l.onTabSelected(tab);
            }
        }
        strip.invalidate();
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: its view in the strip shows the custom view if set, else the icon and text. */
    public static final class Tab {
        public static final int INVALID_POSITION = -1;

        final TabLayout parent;
        final LinearLayout view;
        private final ImageView iconView;
        private final TextView textView;
        private CharSequence text;
        private Drawable icon;
        private View customView;
        private Object tag;
        int position = INVALID_POSITION;

        Tab(TabLayout parent) {
            this.parent = parent;
            Context context = parent.getContext();
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
            iconView = new ImageView(context);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            update();
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            update();
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setIcon(Drawable icon) {
            this.icon = icon;
            update();
            return this;
        }

        public Tab setCustomView(View view) {
            customView = view;
            update();
            return this;
        }

        public Tab setCustomView(int layoutResId) {
            return setCustomView(LayoutInflater.from(parent.getContext()).inflate(layoutResId, view, false));
        }

        public View getCustomView() {
            return customView;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            parent.selectTab(this);
        }

        private void update() {
            view.removeAllViews();
            // With a custom view set, the tab's text and icon are not shown at all, unlike the
            // library, which also puts them into the custom view's children with the ids
            // android.R.id.text1 and android.R.id.icon.
            if (customView != null) {
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                view.addView(customView);
                return;
            }
            if (icon != null) {
                iconView.setImageDrawable(icon);
                view.addView(iconView);
            }
            textView.setText(text);
            view.addView(textView);
        }
    }

    /** Keeps the tab of the ViewPager's current page selected. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        /**
         * Does nothing, so the underline jumps only when a page is selected, unlike the library,
         * which moves the indicator and scrolls the strip along with the drag.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (tabLayout.getSelectedTabPosition() != position && position < tabLayout.getTabCount()) {
                tabLayout.getTabAt(position).select();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
