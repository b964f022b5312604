/*
 * Supplies fragments for a two-page pager: position 0 is the contacts list, and position 1 is a
 * ResortMap whose arguments tell it to show contacts under the given screen name. The page count
 * comes from the constructor rather than from the switch, so a count above 2 makes getItem return
 * null for the extra pages.
 */
package com.syrivan.skitudelibrary.FamilyAndFriends;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.syrivan.skitudelibrary.Maps.ResortMap;

public class FFPagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public FFPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new FamilyAndFriendsList();
            case 1:
                Bundle argumentsBundle_groups = new Bundle();
                argumentsBundle_groups.putBoolean("showContacts", true);
                argumentsBundle_groups.putString("screenName", "Bratadex Profile - Contacts Map");
                ResortMap resortMap= new ResortMap();
                resortMap.setArguments(argumentsBundle_groups);
                return resortMap;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
