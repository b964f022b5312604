/*
 * Supplies the two pages of a view pager: a map at position 0 and the POI list at position 1. Both
 * get the same three filter flags, so the map and the list show the same kind of items. Pages are
 * created on request, and the map also gets an analytics screen name.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.syrivan.skitudelibrary.Maps.ResortMap;

public class POIPagerAdapter extends FragmentStatePagerAdapter {
	
	// Cantidad total de pestañas
	int mNumOfTabs;
	boolean showSlopesAndLifts = false;
    boolean filterActivities = false;
    boolean filterShops = false;

	public POIPagerAdapter(FragmentManager fm, int NumOfTabs, boolean showSlopesAndLifts, boolean filterActivities, boolean filterShops) {
		super(fm);
		this.mNumOfTabs = NumOfTabs;
		this.showSlopesAndLifts = showSlopesAndLifts;
        this.filterActivities = filterActivities;
        this.filterShops = filterShops;
	}

	@Override
	public Fragment getItem(int position) {

		// Only positions 0 and 1 produce a page, while getCount returns whatever tab count was
		// given to the constructor.
		switch (position) {
        case 0:
        {
            Bundle args = new Bundle();
            args.putString("screenName", "Data - POIs Map");
            args.putBoolean("showSlopesAndLifts", showSlopesAndLifts);
            args.putBoolean("filterActivities", filterActivities);
            args.putBoolean("filterShops", filterShops);
            Fragment frag_mapFragment = new ResortMap();
            frag_mapFragment.setArguments(args);
            return frag_mapFragment;
        }
        case 1:
        {
            Fragment frag_poiListFragment = new POIList();
            Bundle bundleArgs = new Bundle();
            bundleArgs.putBoolean("showSlopesAndLifts", showSlopesAndLifts);
            bundleArgs.putBoolean("filterActivities", filterActivities);
            bundleArgs.putBoolean("filterShops", filterShops);
            frag_poiListFragment.setArguments(bundleArgs);
            return frag_poiListFragment;
        }
        default:
            return null;
		}
	}

	@Override
	public int getCount() {
		return mNumOfTabs;
	}
	
}
