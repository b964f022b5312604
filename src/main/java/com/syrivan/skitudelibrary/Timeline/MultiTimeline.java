/*
 * Builds the three-tab timeline screen (others, contacts, own), whose pages come from
 * TimelinePagerAdapter, and opens TimeLineFilter from the options menu. The view is cached and
 * rebuilt only when filtersChanged is set. That happens in onCreate when the media or tracks
 * preference is already off, and in the filter menu item before the filter screen replaces this
 * one. The first build resets both preferences to true, while later rebuilds keep the stored
 * values.
 */
package com.syrivan.skitudelibrary.Timeline;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.facebook.FacebookSdk;

import org.greenrobot.eventbus.EventBus;

/**
 * Esta es la clase que se encarga de dibujar los tabs para timeline (others, friends, own...)
 */
public class MultiTimeline extends BratadexFragment {

    /**
     * Cached layout; onCreateView returns it unchanged unless filtersChanged asks for a rebuild.
     */
    private View view;
    /**
     * Set when the filter settings may differ from the current pages; cleared at the end of a
     * rebuild.
     */
    private boolean filtersChanged = false;

    public static MultiTimeline newInstance() {
        return new MultiTimeline();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If media or tracks is stored as false (both default to true), a rebuild is flagged.
        // Since view is still null on the first onCreateView, that call would rebuild anyway and
        // reset both to true.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean displayMedia = sharedPref.getBoolean("media", true);
        boolean displayTracks = sharedPref.getBoolean("tracks", true);
        if(!(displayMedia && displayTracks)) filtersChanged = true;
    }

    //para esconder sombra soft action bar en versiones recientes
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= 21) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            if (((AppCompatActivity) appCompatActivity).getSupportActionBar() != null) {
                ((AppCompatActivity) appCompatActivity).getSupportActionBar().setElevation(0);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (Build.VERSION.SDK_INT >= 21) {
            if (((AppCompatActivity) activity).getSupportActionBar() != null) {
                ((AppCompatActivity) activity).getSupportActionBar().setElevation(4);
            }
        }
    }

    /**
     * Inflates the shared profile menu, hiding timeline_options and showing timeline_filter for
     * this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.profile_settings, menu);
        menu.findItem(R.id.timeline_options).setVisible(false);
        menu.findItem(R.id.timeline_filter).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // filtersChanged is set before the filter screen replaces this fragment. When the back
        // stack returns here, onCreateView then builds a fresh view and adapter instead of reusing
        // the cached one. A FiltersChanged event is also posted on the default EventBus.
        if (id == R.id.timeline_filter) {
            filtersChanged = true;
            TimeLineFilter timeLineFilter = new TimeLineFilter();
            mainFM.beginTransaction().replace(R.id.main_container, timeLineFilter).addToBackStack(null).commit();
            EventBus.getDefault().post(new EventBusEvents.FiltersChanged());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Runs on the first call and after any filter change; otherwise the cached view is
        // returned with its existing tabs and pages.
        if (view == null || filtersChanged) {
            // Only the first build resets media and tracks to true; a rebuild triggered by
            // filtersChanged keeps the stored values.
            if (view == null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("media", true);
                editor.putBoolean("tracks", true);
                editor.apply();
            }
            view = inflater.inflate(R.layout.fragment_multi_tabs, container, false);
            final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
            final SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext());
            if (pref.getString("seasonMode", "winter").equals("summer")) {
                tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color_summer));
            } else {
                tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color));
            }
            // Tab order must match TimelinePagerAdapter.getItem: position 0 is others, 1 is
            // friends and 2 is own.
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_OTHERS)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_PROFILE_ICON_CONTACTS)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_TIMELINE_TAB_ME)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                LayoutInflater inflatera = LayoutInflater.from(context);
                TextView tab = (TextView) inflatera.inflate(R.layout.text_tabs_timeline, null);

                if (pref.getString("seasonMode", "winter").equals("summer")) {
                    // The alpha byte is masked off, so only a pure white primary colour (hex
                    // "ffffff") switches the label to black.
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
            // The tab count, three here, becomes the adapter's page count, so a tab without a
            // matching getItem case would get null.
            final PagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), context);
            viewPager.setAdapter(adapter);
            // Keeps up to three pages on each side alive, so with three tabs every timeline stays
            // created while swiping.
            viewPager.setOffscreenPageLimit(3);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                // Tapping the selected tab again fetches the fragment at that position, which
                // FragmentStatePagerAdapter returns from its existing pages when present, and
                // scrolls it back to its first position. The cast holds because getItem creates
                // only Timeline instances.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    ((Timeline) adapter.instantiateItem(viewPager, tab.getPosition())).goToFirstPosition();
                }
            });
            // Cleared only after the new view is fully set up, so the next onCreateView reuses it.
            filtersChanged = false;
        }


        return view;

    }
}
