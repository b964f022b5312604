/*
 * Shows points of interest in a screen with two tabs, map and list, whose pages come from
 * POIPagerAdapter. In onCreate the fragment's arguments supply the slopes-and-lifts and filter
 * flags for that adapter, an optional title and the starting tab. onCreateView builds the layout
 * only once and keeps it in the view field, so later calls return the same view without rebuilding
 * the tabs or the pager. On API 21 and up, the action bar elevation is set to 0 while the fragment
 * is attached and set back to 4 on detach.
 */
package com.syrivan.skitudelibrary.POIs;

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

public class POITabs extends BratadexFragment {
    private View view;
    Bundle bundle;
    /**
     * All three flags default to false, and onCreate overwrites them when arguments exist;
     * onCreateView passes them to the pager adapter, so they only take effect if set before the
     * view is first built.
     */
    public boolean showSlopesAndLifts = false;
    public boolean filterActivities = false;
    public boolean filterShops = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Elevation is changed only on API 21 and up, and when the activity has no support action
        // bar the method returns once the super call is done.
        if (Build.VERSION.SDK_INT >= 21) {
            AppCompatActivity a = (AppCompatActivity) activity;
            if (a.getSupportActionBar() == null) return;
            a.getSupportActionBar().setElevation(0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sets elevation 4 on the same support action bar that onAttach set to 0, again only when
        // that bar exists.
        if (Build.VERSION.SDK_INT >= 21) {
            if (((AppCompatActivity) activity).getSupportActionBar() == null) return;
            ((AppCompatActivity) activity).getSupportActionBar().setElevation(4);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        bundle = getArguments();
        // Without arguments the flags keep their current values and the activity title is left
        // alone.
        if (bundle != null) {
            showSlopesAndLifts = bundle.getBoolean("showSlopesAndLifts", false);
            filterActivities = bundle.getBoolean("filterActivities", false);
            filterShops = bundle.getBoolean("filterShops", false);
            String title = bundle.getString("title", "");
            // A missing title falls back to the empty default, so the activity keeps its current
            // title.
            if (!title.equals("")) activity.setTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("Lifecycle", "onCreateView: ");
        // The view is built only on the first call; afterwards the cached view is returned with
        // its tabs, listeners and adapter as they were.
        if (view == null) {
            Log.i("Lifecycle", "onCreateView view==null ");
            view = inflater.inflate(R.layout.fragment_multi_tabs, container, false);

            // Tab bar background depends on the season mode
            TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
            // A stored seasonMode other than "summer", or none at all, gets the winter primary
            // color.
            if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("summer"))
                tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color_summer));
            else
                tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color));
            // Tabs
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.SN_FF_labMap)));
            // Tabs are labelled map then list, so the tab count handed to the pager adapter below
            // is 2.
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.SN_FF_labList)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // Set tab color
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.text_tabs_timeline, null);
                if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("summer")) {
                    // Masking removes alpha and leaves only RGB, which prints as "ffffff" only for
                    // pure white: 0xFFFFFFFF gives "ffffff" and black text, while 0xFF2196F3 gives
                    // "2196f3" and the accent color.
                    if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color_summer) & 0xffffff).equals("ffffff"))
                        tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                    else
                        tv.setTextColor(ContextCompat.getColor(context, R.color.secondary_accent_color_summer));
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.secondary_accent_color_summer));
                } else {
                    if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0xffffff).equals("ffffff"))
                        tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                    else
                        tv.setTextColor(ContextCompat.getColor(context, R.color.secondary_accent_color));
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.secondary_accent_color));
                }
                tv.setTypeface(Typeface.createFromAsset(res.getAssets(), "fonts/OpenSans-Semibold.ttf"));
                // Each tab gets its own TextView, freshly inflated, as its custom view, with the
                // color and font chosen above.
                tabLayout.getTabAt(i).setCustomView(tv);
            }

            final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
            // The child fragment manager makes the pages belong to this fragment; the adapter also
            // receives the tab count and the three flags.
            final POIPagerAdapter adapter = new POIPagerAdapter
                    (this.getChildFragmentManager(), tabLayout.getTabCount(), showSlopesAndLifts, filterActivities, filterShops);
            viewPager.setAdapter(adapter);

            // Keep the tabs and the pager in sync.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // The page listener moves the tab selection when the pager is swiped, and this
            // listener moves the pager when a tab is tapped; unselect and reselect need no action.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tabs) {
                    viewPager.setCurrentItem(tabs.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tabs) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tabs) {
                }
            });
            // The starting page comes from the selectedTab argument, default 0, and is set after
            // both listeners so the tab strip follows it.
            if (bundle != null) viewPager.setCurrentItem(bundle.getInt("selectedTab", 0));

        }
        return view;
    }
}
