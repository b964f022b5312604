/*
 * Hosts the challenges screen: a global tab and a local tab over a ViewPager whose pages come from
 * ChallengesPagerAdapter, which gets this fragment's own arguments. The layout is inflated once
 * and kept in a field, so later onCreateView calls reuse the same tabs and only reset the title.
 * Tab colours and text colour follow the stored season mode. While attached it flattens the action
 * bar elevation so the bar joins the tab strip, and it restores the elevation on detach.
 */
package com.syrivan.skitudelibrary.Challenges;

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
 * TabsChallenges
 *
 */

public class TabsChallenges extends BratadexFragment {

    /**
     * Built on the first onCreateView call only; once it is non-null, later calls return the same
     * view.
     */
    protected View view;
    /**
     * Arguments read in onCreate, which runs before onCreateView, so they are set before the
     * adapter gets them.
     */
    Bundle bundle;

    public TabsChallenges() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Applied only on API 21 and above; the cast assumes the host is an AppCompatActivity.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Remove the action bar elevation so it joins the tabs
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            if (appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().setElevation(0);
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the zero elevation set in onAttach by putting back an elevation of 4.
        if (android.os.Build.VERSION.SDK_INT >= 21 && ((AppCompatActivity)activity).getSupportActionBar() != null) {
            // Restore the action bar elevation
            ((AppCompatActivity)activity).getSupportActionBar().setElevation(4);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("Lifecycle", "onCreateView: ");
        // Skips all tab and pager setup when a cached view exists.
        if (view == null) {
            Log.i("Lifecycle", "onCreateView view==null ");
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_multi_tabs, container, false);

            final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_GLOBALS)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_LOCALS)));

            // Only "summer" picks the summer colour; any other value, including the "winter"
            // default when nothing is stored, uses the regular primary colour.
            if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("summer")) {
                tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color_summer));
            } else {
                tabLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.primary_color));
            }
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            for(int i = 0; i < tabLayout.getTabCount(); i++) {
                // Each tab gets its own inflated TextView as a custom view, so the colour and font
                // below apply per tab.
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.text_tabs_timeline, null);

                // Use black text when the tab background is white
                if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("summer")) {
                    // Masking with 0xFFFFFF drops the alpha, so a pure white colour such as
                    // 0xFFFFFFFF becomes 0xFFFFFF, which is "ffffff" and gives black text; any
                    // other colour gives accent-coloured text.
                    String codi = Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color_summer) & 0xFFFFFF);
                    if (codi.equals("ffffff")){
                        tv.setTextColor(ContextCompat.getColor(context,R.color.black));
                    }
                    else {
                        tv.setTextColor(ContextCompat.getColor(context,R.color.secondary_accent_color_summer));
                    }

                    // The indicator gets the same summer accent colour on every pass of the loop.
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context,R.color.secondary_accent_color_summer));
                } else {
                    String codi = Integer.toHexString(ContextCompat.getColor(context,R.color.primary_color) & 0xFFFFFF);
                    if (codi.equals("ffffff")){
                        tv.setTextColor(ContextCompat.getColor(context,R.color.black));
                    }else {
                        tv.setTextColor(ContextCompat.getColor(context,R.color.secondary_accent_color));
                    }

                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context,R.color.secondary_accent_color));
                }

                // The font is loaded from the assets again for each tab.
                Typeface font = Typeface.createFromAsset(res.getAssets(), "fonts/OpenSans-Semibold.ttf");
                tv.setTypeface(font);
                tabLayout.getTabAt(i).setCustomView(tv);
            }

            final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
            // The tab count, which is two here, becomes the page count and matches the adapter's
            // two positions.
            final ChallengesPagerAdapter adapter = new ChallengesPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), SharedPreferencesHelper.getInstance(context).getSP(), bundle);
            viewPager.setAdapter(adapter);//Set the viewPager adapter
            // Swiping pages updates the selected tab, and the tab listener below moves the pager
            // when a tab is tapped; both are needed to keep the two in step.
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

        // Runs on every call, so the title is set again even when the cached view is reused.
        activity.setTitle(R.string.LAB_CHALLENGES);
        // Return root View
        return view;
    }

}
