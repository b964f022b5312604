package com.syrivan.skitudelibrary.Statistics;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

/**
 * The two pages of StatisticsTabs, in tab order: the user's statistics in this app, then the
 * user's statistics in every app of the network.
 */
public class StatisticsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Position 0 is this app, position 1 every app.
     */
    private static final int NUM_PAGES = 2;
    private final String username;

    public StatisticsPagerAdapter(FragmentManager fm, String username) {
        super(fm);
        this.username = username;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString("username", username);
        // Page 0 gets no "selectedStatistic", so Statistics falls back to this app only.
        if (position == 1) {
            args.putString("selectedStatistic", StatisticsItem.BRATADEX_STATISTICS);
        }
        // A new fragment per call; FragmentStatePagerAdapter saves and restores the state of pages
        // it drops.
        Statistics statistics = new Statistics();
        statistics.setArguments(args);
        return statistics;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
