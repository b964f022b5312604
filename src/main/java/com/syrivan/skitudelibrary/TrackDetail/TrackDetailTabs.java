/*
 * Hosts the track detail screen as a tab strip over a swipeable pager. onCreate reads the
 * arguments: track id, resort id, result receiver, photo flag, 3D map URL, own-profile flag and an
 * optional title. onCreateView builds the tabs once: a tracks tab always, a photos tab when there
 * are photos, and a 3D tab when the URL is usable and the app's legal name matches a fixed value.
 * The tab count sizes TrackDetailPagerAdapter, and tab selection and page swipes are kept in step
 * both ways. While attached, the support action bar's elevation is set to zero on Lollipop and
 * later, and onDetach sets it back to 4.
 */
package com.syrivan.skitudelibrary.TrackDetail;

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
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.facebook.FacebookSdk;

public class TrackDetailTabs extends BratadexFragment {

    private View view;
    private TabLayout tabLayout;
    private boolean hasPhotos = false;
    private String urlMap3D = "";
    private boolean isOwnProfile = false;

    String idTrack;
    Bundle bundle;
    int resortId;
    protected DetachableResultReceiver mReceiver;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // The elevation API is only called on API 21 and above. The casts require the host to be
        // an AppCompatActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (((AppCompatActivity)a).getSupportActionBar() != null) {
                ((AppCompatActivity)a).getSupportActionBar().setElevation(0);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This uses the inherited activity field rather than a parameter, and it runs after
        // super.onDetach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ((AppCompatActivity)activity).getSupportActionBar() != null) {
            ((AppCompatActivity)activity).getSupportActionBar().setElevation(4);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // BUNDLE ARGUMENTS
        bundle = getArguments();
        // The activity title is changed only when the arguments carry a non-empty "title".
        String title = "";
        if (bundle != null) {
            title = bundle.getString("title", "");

            if (!title.equals("")) {
                activity.setTitle(title);
            }

            idTrack = bundle.getString("track_id");
            resortId = bundle.getInt("resort_id");
            mReceiver = getArguments().getParcelable("receiver");
            hasPhotos = getArguments().getBoolean("hasPhotos");
            // If the URL is missing from the arguments, urlMap3D becomes null in place of its ""
            // default. The check before the 3D tab handles null.
            urlMap3D = getArguments().getString("urlMap3D");
            isOwnProfile = getArguments().getBoolean("isOwnProfile");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("Lifecycle", "onCreateView: ");
        // The inflated view is cached in a field. A later onCreateView call returns the same view
        // with its tabs and pager intact instead of adding the tabs again.
        if (this.view == null) {
            Log.i("Lifecycle", "onCreateView view==null ");

            view = inflater.inflate(R.layout.fragment_multi_tabs, container, false);

            tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

            // The season preference defaults to "winter". Only the exact value "summer" picks the
            // summer background.
            if(SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("summer")) {
                tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color_summer));
            } else {
                tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_color));
            }

            // Starts at 1 for the tracks tab that is always present. Each optional tab adds one,
            // and the total becomes the adapter's page count.
            int count=1;

            View viewTab = inflater.inflate(R.layout.customtab, null);
            //set color icon depending on primary color (white=>black icon)
            if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff).equals("ffffff")) {
                viewTab.findViewById(R.id.icon).setBackgroundResource(R.drawable.icon_tab_tracks);
            } else {
                viewTab.findViewById(R.id.icon).setBackgroundResource(R.drawable.icon_tab_tracks_white);
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(viewTab));

            if (hasPhotos) {
                View viewTab1 = inflater.inflate(R.layout.customtab, null);
                //set color icon depending on primary color (white=>black icon)
                if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff).equals("ffffff")) {
                    viewTab1.findViewById(R.id.icon).setBackgroundResource(R.drawable.icon_tab_photos);
                } else {
                    viewTab1.findViewById(R.id.icon).setBackgroundResource(R.drawable.icon_tab_photos_white);
                }
                tabLayout.addTab(tabLayout.newTab().setCustomView(viewTab1));
                count++;
            }
            // The 3D tab needs a URL that is not null, not empty and not the literal "null", plus
            // a legal_name resource equal to a fixed value. If this check fails, count leaves out
            // the tab and the adapter is never asked for the 3D page when there are no photos.
            if (urlMap3D != null && !urlMap3D.isEmpty() && !urlMap3D.equals("null") &&
                    res.getString(R.string.legal_name).equals("Aram\u00f3n")) {
                View viewTab2 = inflater.inflate(R.layout.customtab, null);
                //set color icon depending on primary color (white=>black icon)
                if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff).equals("ffffff")) {
                    viewTab2.findViewById(R.id.icon).setBackgroundResource(R.drawable.icon_tab_3_d);
                } else {
                    viewTab2.findViewById(R.id.icon).setBackgroundResource(R.drawable.icon_tab_3_d_white);
                }
                tabLayout.addTab(tabLayout.newTab().setCustomView(viewTab2));
                count++;
            }

            // The tab icons have already been added above; the next loop keeps them and gives a
            // styled text view only to a tab that has no custom view.
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.text_tabs_timeline, null);
                if(SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode", "winter").equals("summer")) {
                    // In summer mode a white summer primary color gets black text, and any other
                    // color gets the summer accent color.
                    if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color_summer) & 0x00ffffff).equals("ffffff")) {
                        tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                    } else {
                        tv.setTextColor(ContextCompat.getColor(context, R.color.secondary_accent_color_summer));
                    }
                    // The selected-tab indicator follows the season's secondary accent color and
                    // is set again on each pass.
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.secondary_accent_color_summer));
                } else {
                    if (Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff).equals("ffffff")) {
                        tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                    } else {
                        tv.setTextColor(ContextCompat.getColor(context, R.color.secondary_accent_color));
                    }
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.secondary_accent_color));
                }
                // The typeface is loaded from assets on each pass, once per tab.
                tv.setTypeface(Typeface.createFromAsset(res.getAssets(),"fonts/OpenSans-Semibold.ttf"));
                if (tabLayout.getTabAt(i).getCustomView() == null) {
                    tabLayout.getTabAt(i).setCustomView(tv);
                }
            }

            final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
            // getChildFragmentManager keeps the pages nested in this fragment's lifecycle, and
            // count is passed as the number of pages.
            final TrackDetailPagerAdapter adapter = new TrackDetailPagerAdapter(getChildFragmentManager(), idTrack, mReceiver, resortId, hasPhotos, urlMap3D, count, isOwnProfile);
            viewPager.setAdapter(adapter);
            // Swiping the pager updates the selected tab, and the listener below moves the pager
            // when a tab is tapped. Together they keep both in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // setOnTabSelectedListener replaces any earlier listener. Unselect and reselect need
            // no action because only the selected position drives the pager.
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
