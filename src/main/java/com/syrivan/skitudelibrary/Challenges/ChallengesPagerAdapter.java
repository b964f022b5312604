/*
 * Supplies the two pages of the challenges pager, each a Challenges fragment built with fresh
 * arguments: position 0 asks for the global list and position 1 for the local list. Both pages
 * take the username from the stored preferences and share one screen name. The local page also
 * gets the resort id from the bundle given to the constructor, and the page count is whatever
 * number the caller passes in.
 */
package com.syrivan.skitudelibrary.Challenges;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

public class ChallengesPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Number of pages reported to the pager; getItem builds only positions 0 and 1, so this should
     * not exceed 2.
     */
    int mNumOfTabs;
    SharedPreferences prefs;
    /**
     * The host fragment's arguments; only its idResort entry is read here.
     */
    Bundle bundle;

    public ChallengesPagerAdapter (FragmentManager fm, int NumOfTabs, SharedPreferences preferences, Bundle bundle) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.prefs = preferences;
        this.bundle = bundle;

    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                //Pass the username to the challenges list
                Bundle bundle0 = new Bundle();
                // A missing username falls back to an empty string rather than null.
                String idFb = prefs.getString("username", "");
                bundle0.putString("username", idFb);
                bundle0.putString("scope", "global");
                bundle0.putString("screenName", "Gamification - Challenges List");
                Challenges tab1 = new Challenges();
                tab1.setArguments(bundle0);
                return tab1;
            case 1:
                Bundle bundle = new Bundle();
                bundle.putString("scope", "local");
                // The bundle must be non-null and must hold an idResort string, because the result
                // is dereferenced; the value "0" means no resort, and then the local list gets no
                // idResort at all.
                if (!this.bundle.getString("idResort").equals("0") ) {
                    bundle.putString("idResort", this.bundle.getString("idResort"));
                }
                //Pass the username to the challenges list
                bundle.putString("username", prefs.getString("username", ""));
                bundle.putString("screenName", "Gamification - Challenges List");
                Challenges tab2 = new Challenges();
                tab2.setArguments(bundle);
                return tab2;

            // Any position other than 0 or 1 gets no fragment.
            default:
                return null;
        }
    }
    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
