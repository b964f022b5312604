/*
 * Pager adapter that shows one ForecastFragment per Forecast, in the order of the list it is
 * given.
 */
package com.syrivan.skitudelibrary.Meteo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syrivan.skitudelibrary.Meteo.model.Forecast;

import java.util.ArrayList;
import java.util.List;

public class DaysForecastPagerAdapter extends FragmentPagerAdapter {

    private final List<ForecastFragment> forecastFragments = new ArrayList<>();

    public DaysForecastPagerAdapter(FragmentManager fm, List<Forecast> forecasts) {
        super(fm);

        // Every page fragment is built up front in the constructor. An empty list therefore gives
        // a pager with no pages.
        for (Forecast f : forecasts) {
            forecastFragments.add(ForecastFragment.newInstance(f));
        }
    }

    @Override
    public int getCount() {
        return forecastFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return forecastFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are 0-based, so the first page is "Page 0".
        return "Page " + position;
    }
}
