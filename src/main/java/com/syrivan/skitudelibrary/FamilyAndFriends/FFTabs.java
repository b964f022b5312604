/*
 * Builds a two-tab screen over a ViewPager whose pages come from FFPagerAdapter, with the list
 * first and the map second. onCreateView inflates the layout, colours the tab strip from the
 * stored season mode and gives each tab a styled text view. It also links tabs and pager both
 * ways, so a tap moves the pager and a swipe moves the tab highlight. On Lollipop and later,
 * onAttach sets the support action bar elevation to 0 and onDetach sets it back to 4, so the bar
 * has no shadow only while this fragment is attached.
 */
package com.syrivan.skitudelibrary.FamilyAndFriends;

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
 * FRAGMENT que gere o Sliding Tabs que tem uma Viewpager por baixo, e que faz a troca entre o fragmento
 * que contem a lista e o fragmento que contem mapa.
 */
public class FFTabs extends BratadexFragment {

    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    private View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Elevation is only changed from Lollipop on; the action bar is looked up each time and
        // skipped when the activity has none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (((AppCompatActivity) activity).getSupportActionBar() != null) {
                ((AppCompatActivity) activity).getSupportActionBar().setElevation(0);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores an elevation of 4 on leaving, through the activity field held by the superclass
        // rather than a parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (((AppCompatActivity) activity).getSupportActionBar() != null) {
                ((AppCompatActivity) activity).getSupportActionBar().setElevation(4);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes options menu items, so the host calls its menu
        // callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.i("Lifecycle", "onCreateView: ");
        Log.i("Lifecycle", "onCreateView view==null ");
        view = inflater.inflate(R.layout.fragment_multi_tabs, container, false);

        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        // Any stored seasonMode other than "summer", including a missing key that falls back to
        // "winter", gives the winter primary colour.
        if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("summer")) {
            tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color_summer));
        }else{
            tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color));
        }

        // Tab order fixes page indices: 0 is the list and 1 is the map, and the adapter below
        // receives the resulting count of 2.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.SN_FF_labList)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.SN_FF_labMap)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // One custom text view per tab; its text colour follows the same season rule as the
            // strip.
            TextView customView = (TextView) LayoutInflater.from(context).inflate(R.layout.text_tabs_timeline, null);

            if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("summer")) {
                // Masking with 0x00ffffff drops alpha so only RGB is compared: opaque white
                // 0xFFFFFFFF becomes "ffffff" and gets black text, while 0xFF1E88E5 gives "1e88e5"
                // and gets the accent colour.
                if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color_summer) & 0x00ffffff).equals("ffffff")) {
                    customView.setTextColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    customView.setTextColor(ContextCompat.getColor(context, R.color.secondary_accent_color_summer));
                }
                // The indicator colour is set again on every pass with the same value, so only the
                // season matters.
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.secondary_accent_color_summer));
            } else {
                if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff).equals("ffffff")) {
                    customView.setTextColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    customView.setTextColor(ContextCompat.getColor(context, R.color.secondary_accent_color));
                }
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.secondary_accent_color));
            }

            customView.setTypeface(Typeface.createFromAsset(res.getAssets(), "fonts/OpenSans-Semibold.ttf"));
            tabLayout.getTabAt(i).setCustomView(customView);
        }

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter is given the tab count, so the numbers of pages and tabs stay matched.
        final FFPagerAdapter adapter = new FFPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Pager swipes update the selected tab, and the listener below does the reverse by moving
        // the pager to a tapped tab's position.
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

        activity.setTitle(R.string.LAB_MY_BRATADEX_CONTACTS);
        return view;
    }
}
