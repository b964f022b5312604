/*
 * Builds a two-tab statistics screen once and caches the inflated view, so later onCreateView
 * calls return the same hierarchy without adding tabs again. The username read from the arguments
 * in onCreate is handed to StatisticsPagerAdapter, which supplies the pages. The stored seasonMode
 * preference picks the tab bar background, label and indicator colours. Two listeners keep the
 * TabLayout and the ViewPager on the same position in both directions.
 */
package com.syrivan.skitudelibrary.Statistics;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.facebook.FacebookSdk;

/**
 * Fragment that shows two statistics tabs, the first titled with the legal name and the second
 * with the Bratadex label, each backed by a page of StatisticsPagerAdapter.
 */
public class StatisticsTabs extends BratadexFragment {

    /**
     * Inflated layout, kept across view recreations; while it is non-null, onCreateView skips all
     * setup and returns it as is.
     */
    private View view;
    /**
     * Set from the "username" argument; it stays null when no arguments were given and is then
     * passed to the adapter as null.
     */
    String username;

    String idTrack;

    /**
     * On API 21 and above, zeroes the support action bar elevation while this fragment is
     * attached, so the bar shows no shadow above the tab strip; the cast assumes the host is an
     * AppCompatActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= 21) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            if (((AppCompatActivity) appCompatActivity).getSupportActionBar() != null){
                ((AppCompatActivity) appCompatActivity).getSupportActionBar().setElevation(0);
            }
        }
    }

    /**
     * Restores an elevation of 4 when detaching, undoing the zero set in onAttach, again only on
     * API 21 and above.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (Build.VERSION.SDK_INT >= 21) {
            if (((AppCompatActivity) activity).getSupportActionBar() != null){
                ((AppCompatActivity) activity).getSupportActionBar().setElevation(4);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if(getArguments() != null) {
            Bundle b = getArguments();
            username = b.getString("username");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sendScreenNameToAnalytics("Bratadex Profile - Statistics");
        Log.i("Lifecycle", "onCreateView: ");
        if (view == null) {
            Log.i("Lifecycle", "onCreateView view==null ");
            view = inflater.inflate(R.layout.fragment_multi_tabs, container, false);
            final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
            final SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext());
            // Any seasonMode other than "summer" gets the winter colours, including an unset one,
            // which defaults to "winter".
            if (pref.getString("seasonMode", "winter").equals("summer")) {
                tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color_summer));
            } else {
                tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color));
            }

            final String legalName = res.getString(R.string.legal_name);

            final String suffix = "..";
            int maxLength = 16;
            int elipsesNum = 2;

            String name;
            // Names longer than 16 characters are cut to 14 characters plus "..", keeping 16 in
            // total. A 20-character name becomes its first 14 characters followed by "..", while
            // one of exactly 16 is shown whole.
            if (legalName.length() > maxLength) {
                name = legalName.substring(0, maxLength - elipsesNum) + suffix;
            } else {
                name = legalName;
            }
            tabLayout.addTab(tabLayout.newTab().setText(name));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.LAB_STATISTICS_BRATADEX)));

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // Gives each tab a custom TextView so its colour and font can be set; this must follow
            // the addTab calls, since getTabAt(i) needs the tab to exist.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                LayoutInflater inflatera = LayoutInflater.from(context);
                TextView tab = (TextView) inflatera.inflate(R.layout.text_tabs_timeline, null);
                if (pref.getString("seasonMode", "winter").equals("summer")) {
                    // Masking with 0x00ffffff drops the alpha byte, so the hex string equals
                    // "ffffff" only for pure white such as 0xFFFFFFFF; on a white bar the label
                    // turns black instead of the accent colour.
                    String hex = Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color_summer) & 0x00ffffff);
                    if (hex.equals("ffffff")) {
                        tab.setTextColor(ContextCompat.getColor(context, R.color.black));
                    } else {
                        tab.setTextColor(ContextCompat.getColor(context, R.color.secondary_accent_color_summer));
                    }
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.secondary_accent_color_summer));
                } else {
                    String hex = Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff);
                    if (hex.equals("ffffff")) {
                        tab.setTextColor(ContextCompat.getColor(context, R.color.black));
                    } else {
                        tab.setTextColor(ContextCompat.getColor(context, R.color.secondary_accent_color));
                    }
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.secondary_accent_color));
                }
                Typeface myFont = Typeface.createFromAsset(res.getAssets(), "fonts/OpenSans-Semibold.ttf");
                tab.setTypeface(myFont);
                tabLayout.getTabAt(i).setCustomView(tab);
            }

            final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
            final StatisticsPagerAdapter adapter = new StatisticsPagerAdapter(getChildFragmentManager(), username);
            viewPager.setAdapter(adapter);
            // Swiping the pager moves the tab selection through this listener, and the tab
            // listener below moves the pager on a tap, so both stay on the same index.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
        return view;
    }
}
