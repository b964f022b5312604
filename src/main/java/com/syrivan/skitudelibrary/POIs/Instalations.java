/*
 * Shows items as a tab strip over a swipeable pager, one tab per tab key. Keys come from a
 * "filter" argument list or, when that is absent or empty, from DataBaseHelperBratadexRTDATA for
 * the report type; setTextTabs turns each key into one tab, and the same key list, tab count and
 * report type go to InstalationsPagerAdapter. Listeners keep tab selection and the visible page in
 * step in both directions. The view is built once and reused on later onCreateView calls.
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

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.facebook.FacebookSdk;

import java.util.ArrayList;

public class Instalations extends BratadexFragment {

	private View view;
    /**
     * Taken from the "reportFilter" argument, empty when absent; passed both to the database query
     * and to the pager adapter.
     */
    private String report_type="";
    /**
     * Ordered tab keys; their order sets the order of the tabs.
     */
    ArrayList<String> instalationsTabs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From Lollipop on the action bar elevation drops to 0 so it casts no shadow over the tab
        // strip; the host must be an AppCompatActivity, or the cast throws ClassCastException.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            if (appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().setElevation(0);
            }
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Puts the action bar elevation back to 4 when the fragment leaves its activity.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setElevation(4);
        }
    }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Log.i("Lifecycle","onCreateView: ");
		if (view==null) {
            Log.i("Lifecycle","onCreateView view==null ");

			view = inflater.inflate(R.layout.fragment_multi_tabs, container, false);

            instalationsTabs = new ArrayList<>();

			Bundle args = getArguments();

            if (args!=null) {

                getActivity().setTitle(args.getString("title", ""));

                // The "filter" argument is read as a serializable list of tab keys.
                ArrayList<String> tabs = (ArrayList<String>) getArguments().getSerializable("filter");

                report_type = args.getString("reportFilter", "");

                // A supplied non-empty list wins; a null or empty one falls back to the database
                // keys for the current report type.
                if(tabs!=null && tabs.size()>0)
                    instalationsTabs = tabs;
                else {
                    DataBaseHelperBratadexRTDATA db = DataBaseHelperBratadexRTDATA.getInstance(context);
                    instalationsTabs = db.getInstalationsTabs(report_type, context);
                }

            }
			else {
                // Without arguments, tab keys are queried with an empty report type and the title
                // is LAB_SLOPES.
                DataBaseHelperBratadexRTDATA db = DataBaseHelperBratadexRTDATA.getInstance(context);

                instalationsTabs = db.getInstalationsTabs("", context);

				getActivity().setTitle(R.string.LAB_SLOPES);
			}

			final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

            // Season mode comes from shared preferences with "winter" as the default; only
            // "summer" picks the summer primary colour.
            if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode","winter").equals("summer"))
                tabLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.primary_color_summer));
            else
                tabLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.primary_color));

            // A null key list adds no tabs at all.
            if(instalationsTabs!=null){
                for (String tab:instalationsTabs) {
                    setTextTabs(tabLayout, tab);
                }
            }

			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

			// Runs after all tabs exist; each tab gets its own inflated TextView so its colour and
			// font can be set.
			for  (int i=0;i<tabLayout.getTabCount();i++) {
			    TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.text_tabs_timeline, null);

                if (SharedPreferencesHelper.getInstance(FacebookSdk.getApplicationContext()).getString("seasonMode","winter").equals("summer")) {
                    // Masking drops the alpha byte and keeps RGB: an opaque white 0xFFFFFFFF
                    // becomes 0xFFFFFF, whose hex is "ffffff", so the text turns black to stay
                    // readable on white; any other colour gets the accent colour.
                    if(Integer.toHexString(ContextCompat.getColor(context,R.color.primary_color_summer) & 0xFFFFFF).equals("ffffff")) {
                        tv.setTextColor(ContextCompat.getColor(context,R.color.black));
                    }else {
                        tv.setTextColor(ContextCompat.getColor(context,R.color.secondary_accent_color_summer));
                    }
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context,R.color.secondary_accent_color_summer));
                }
                else {
                    if(Integer.toHexString(ContextCompat.getColor(context,R.color.primary_color) & 0xFFFFFF).equals("ffffff")) {
                        tv.setTextColor(ContextCompat.getColor(context,R.color.black));
                    }else {
                        tv.setTextColor(ContextCompat.getColor(context,R.color.secondary_accent_color));
                    }
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context,R.color.secondary_accent_color));
                }


			    // The font is loaded from assets once for each tab.
			    tv.setTypeface(Typeface.createFromAsset(res.getAssets(), "fonts/OpenSans-Semibold.ttf"));
			    tabLayout.getTabAt(i).setCustomView(tv);
			}
			
			final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
			// The tab count read here equals the key list size, since setTextTabs adds exactly one
			// tab per key; pages live in the child fragment manager, nested inside this fragment.
			final InstalationsPagerAdapter adapter = new InstalationsPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), instalationsTabs, report_type);
			viewPager.setAdapter(adapter);
			// Swiping the pager moves the tab selection, and the tab listener below moves the
			// pager, so both stay on the same index.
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

	/**
	 * Adds exactly one tab per call. The five known keys use their _CUSTOM string when it is
	 * non-empty, else the standard label; for example "lift" with an empty LAB_LIFTS_CUSTOM gets
	 * LAB_LIFTS.
	 */
	private void setTextTabs(TabLayout tabLayout, String tab) {
        switch (tab) {
            case "slope":
                String labelTabSlopes = getString(R.string.LAB_SLOPES_CUSTOM);
                if (labelTabSlopes != null && !labelTabSlopes.isEmpty()) {
                    tabLayout.addTab(tabLayout.newTab().setText(labelTabSlopes));
                } else
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_SLOPES)));
                break;
            case "lift":
                String labelTabLifts = getString(R.string.LAB_LIFTS_CUSTOM);
                if (labelTabLifts != null && !labelTabLifts.isEmpty()) {
                    tabLayout.addTab(tabLayout.newTab().setText(labelTabLifts));
                } else
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_LIFTS)));
                break;
            case "bikepark":
                String labelTabBikepark = getString(R.string.LAB_BIKEPARK_CUSTOM);
                if (labelTabBikepark != null && !labelTabBikepark.isEmpty()) {
                    tabLayout.addTab(tabLayout.newTab().setText(labelTabBikepark));
                } else
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_BIKEPARK)));
                break;
            case "link":
                String labelTabLinks = getString(R.string.LAB_LINKS_CUSTOM);
                if (labelTabLinks != null && !labelTabLinks.isEmpty())
                    tabLayout.addTab(tabLayout.newTab().setText(labelTabLinks));
                else
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_LINKS)));
                break;
            case "activity":
                String labelTabActivities = getString(R.string.LAB_ACTIVITIES_CUSTOM);
                if (labelTabActivities != null && !labelTabActivities.isEmpty())
                    tabLayout.addTab(tabLayout.newTab().setText(labelTabActivities));
                else
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.LAB_ACTIVITIES)));
                break;
            default:
                // Any other key is treated as a lookup key, and its label text comes from
                // DataBaseHelperStrings.
                DataBaseHelperStrings db = DataBaseHelperStrings.getInstance(context);
                tabLayout.addTab(tabLayout.newTab().setText(db.getString(context, tab)));
                break;
        }
    }
}
