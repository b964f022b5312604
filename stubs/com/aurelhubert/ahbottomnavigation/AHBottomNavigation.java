// Stand-in for AHBottomNavigation's AHBottomNavigation (com.aurelhubert.ahbottomnavigation): a bar
// showing its items side by side (icon and title; the current one in the accent colour, the
// others in the inactive colour; when coloured, the bar takes the current item's colour).
// A tap on an item, or setCurrentItem, calls the tab listener with the index and whether it was
// already the current item; the item becomes current unless the listener returns false.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends FrameLayout {

    public enum TitleState {
        /**
         * Only ALWAYS_SHOW exists here, while the library's TitleState also has values such as
         * SHOW_WHEN_ACTIVE and ALWAYS_HIDE.
         */
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final LinearLayout bar;
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = 0;
    private boolean colored;
    private int accentColor = 0xff3f51b5;
    private int inactiveColor = 0xff747474;
    private Typeface titleTypeface;
    private TitleState titleState = TitleState.ALWAYS_SHOW;
    private float titleActiveTextSize = -1;
    private float titleInactiveTextSize = -1;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        refresh();
    }

    public AHBottomNavigationItem getItem(int position) {
        return items.get(position);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        select(position);
    }

    private void select(int position) {
        boolean wasSelected = position == currentItem;
        boolean accept = tabSelectedListener == null || tabSelectedListener.onTabSelected(position, wasSelected);
        if (accept && !wasSelected) {
            currentItem = position;
            refresh();
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setColored(boolean colored) {
        this.colored = colored;
        refresh();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refresh();
    }

    public void setTitleTypeface(Typeface typeface) {
        titleTypeface = typeface;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
        // The state is kept, but refresh never reads it, so every title always shows; in the
        // library the state decides whether inactive items show their titles.
        this.titleState = titleState;
        refresh();
    }

    /** Sizes in pixels. */
    public void setTitleTextSize(float activeSize, float inactiveSize) {
        titleActiveTextSize = activeSize;
        titleInactiveTextSize = inactiveSize;
        refresh();
    }

    /** Shows the bar again where a scroll had moved it away. */
    public void restoreBottomNavigation(boolean withAnimation) {
        // withAnimation is ignored and the bar jumps back at once, unlike the library, which
        // animates the bar back when asked to.
        setTranslationY(0);
    }

    /** Rebuilds the item views from the items (titles may have changed). */
    public void refresh() {
        Context context = getContext();
        bar.removeAllViews();
        setBackgroundColor(colored && !items.isEmpty() ? items.get(currentItem).getColor(context) : Color.WHITE);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            boolean current = i == currentItem;
            int color = current ? accentColor : inactiveColor;

            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(context);
            Drawable drawable = items.get(i).getDrawable(context);
            if (drawable != null) {
                drawable = drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                icon.setImageDrawable(drawable);
            }
            itemView.addView(icon);

            TextView title = new TextView(context);
            title.setText(items.get(i).getTitle(context));
            title.setTextColor(color);
            title.setGravity(Gravity.CENTER);
            if (titleTypeface != null) {
                title.setTypeface(titleTypeface);
            }
            float size = current ? titleActiveTextSize : titleInactiveTextSize;
            if (size > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            itemView.addView(title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            bar.addView(itemView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
