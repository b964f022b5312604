/*
 * Supplies one Timeline fragment per tab, differing only in the "type" argument (others, friends
 * or own). FragmentStatePagerAdapter creates them through getItem and saves and restores their
 * state as pages leave and return.
 */
package com.syrivan.skitudelibrary.Timeline;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

/**
 * Este adpter se encarga de mostar los diferentes tipos de timeline (others, friends, own)
 */
public class TimelinePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count reported by getCount, taken from the caller's tab count.
     */
    int mNumOfTabs;

    public TimelinePagerAdapter(FragmentManager fm, int NumOfTabs, Context context) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle;
        Timeline timeline;
        // Every page gets filterActive true, isProfileView false and hideMenu true; only the type
        // string changes. Positions above 2 return null, so the count passed in must not exceed 3.
        switch (position) {

            case 0:
                bundle = new Bundle();
                bundle.putString("type", "others");
                bundle.putBoolean("filterActive", true);
                bundle.putBoolean("isProfileView", false);
                bundle.putBoolean("hideMenu", true);
                timeline = new Timeline();
                timeline.setArguments(bundle);
                return timeline;
            case 1:
                bundle = new Bundle();
                bundle.putString("type", "friends");
                bundle.putBoolean("filterActive", true);
                bundle.putBoolean("isProfileView", false);
                bundle.putBoolean("hideMenu", true);
                timeline = new Timeline();
                timeline.setArguments(bundle);
                return timeline;
            case 2:
                bundle = new Bundle();
                bundle.putString("type", "own");
                bundle.putBoolean("filterActive", true);
                bundle.putBoolean("isProfileView", false);
                bundle.putBoolean("hideMenu", true);
                timeline = new Timeline();
                timeline.setArguments(bundle);
                return timeline;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
