/*
 * Lets a CoordinatorLayout hide its floating action button while a nested scrolling view moves its
 * content down, and show it again when the content moves back up.
 */
package com.syrivan.skitudelibrary.Images;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

        /**
         * CoordinatorLayout needs this (Context, AttributeSet) constructor to create a behavior
         * named in layout XML.
         */
        public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {}

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                View directTargetChild, View target, int nestedScrollAxes) {
            // Vertical scrolls have to be accepted here, otherwise onNestedScroll is never called
            // for them.
            return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(
                    coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab,
                View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed);
            // Only the scrolled distance that was actually consumed is checked, so a fling past
            // the end of the list does not change the button.
            if (dyConsumed > 0 && fab.getVisibility() == View.VISIBLE) {
                // User scrolled down and the FAB is currently visible -> hide the FAB
                fab.hide();
            } else if (dyConsumed < 0 && fab.getVisibility() != View.VISIBLE) {
                // User scrolled up and the FAB is currently not visible -> show the FAB
                fab.show();
            }
        }
    }
