/*
 * A ViewPager whose swipe paging can be switched off with setPagingEnabled. While paging is off,
 * both touch methods return false without passing the event to ViewPager, so drags neither turn
 * pages nor are consumed.
 */
package com.syrivan.skitudelibrary.WelcomeCoorp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CoorpWelcomeViewPager extends ViewPager {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean swipePageChangeEnabled = true;

    public CoorpWelcomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.swipePageChangeEnabled && super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.swipePageChangeEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * Only touch handling checks this flag, so setCurrentItem still changes pages while paging is
     * locked.
     */
    public void setPagingEnabled(boolean enabled) {
        this.swipePageChangeEnabled = enabled;
    }

}
