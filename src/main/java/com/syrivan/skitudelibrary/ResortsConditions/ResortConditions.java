/*
 * Shows the resort's live snow or summer conditions as a scrolling list and lets the user jump to
 * a zone or open one row's detail. onCreate picks a query from the stored season mode and the
 * optional filter argument, loads the localized strings and the rows from the real-time database,
 * and puts header rows at the top. onCreateView then hands that same list and the zone names to
 * ResortConditionsAdapter. The adapter calls back through two listeners: row clicks open
 * ResortConditionsDetail on the back stack or launch a provider link, and zone picks come back to
 * onZoneClickListner, which scrolls to that zone's row in the shared list.
 */
package com.syrivan.skitudelibrary.ResortsConditions;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.AdsBratadex.AdsBratadex;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ResortConditions extends BratadexFragment implements ResortConditionsAdapter.ZoneSelectorListener {

    public View view;
    public HashMap<String, String> strings = new HashMap<String, String>();
    ArrayList<ResortConditionsItem> resortConditionsItems;
    private String title;
    /**
     * Starts empty, so a fragment created without arguments runs the unfiltered winter query.
     */
    private String filter = "";
    private ArrayList<String> arrayZones;
    String seasonMode;

    private AdsBratadex adsBratadex;

    LinearLayoutManager lmanager;
    private RecyclerView recyclerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity may not implement AdsBratadex; then adsBratadex stays null and every ad
        // call is skipped.
        try {
            adsBratadex = (AdsBratadex) activity;
        } catch (ClassCastException e) {
            //Not ads
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the flag is already in place when the base class runs its
        // own onCreate.
        super.checkOutdatedData = true;
        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Real Time - Snow Report");

        if (adsBratadex != null) {
            adsBratadex.showAdsBratadex();
        }

        Bundle args = getArguments();
        String query;

        if (args != null) {
            // A missing or empty title argument falls back to the station-state label.
            if (args.getString("title") != null && !args.getString("title").equals("")) {
                title = args.getString("title");
            } else {
                title = getString(R.string.SN_labStationState);
            }
            // If the bundle has no "filter" entry this becomes null, and null is not empty, so the
            // winter branch below then takes the filtered overload.
            filter = args.getString("filter");

        } else {
            title = getString(R.string.SN_labStationState);
        }

        seasonMode = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");

        // Only the exact value "winter" selects the snow queries; any other stored mode uses the
        // summer query, which ignores the filter.
        if (seasonMode.equals("winter")) {
            if (filter != null && filter.isEmpty()) {
                query = QueryHelper.getResortConditionsDynamicQuery();
            } else {
                query = QueryHelper.getResortConditionsDynamicQuery(filter);
            }
        } else {
            query = QueryHelper.getSummerResortConditionsDynamicQuery();
        }

        strings = DataBaseHelperStrings.getInstance(context).getBratadexStrings(context, strings);
        resortConditionsItems = DataBaseHelperBratadexRTDATA.getInstance(getActivity().getApplicationContext()).getResortConditionsItems(query, strings, context);

        // Zones use the same filter as the rows; they decide whether a selector row is added and
        // fill the adapter's picker dialog.
        arrayZones = DataBaseHelperBratadexRTDATA.getInstance(context).getResortConditionsZones(filter);

        // Header rows are inserted after loading so they sit on top: position 0 is the update-date
        // row, position 1 the zone selector, added only for two or more zones. For example, 3
        // zones and 10 data rows give 12 items, with data starting at index 2.
        resortConditionsItems.add(0, new ResortConditionsItem("", "", ResortConditionsAdapter.UPDATED_DATE));

        if (arrayZones.size() > 1) {
            resortConditionsItems.add(1, new ResortConditionsItem("", "", ResortConditionsAdapter.ZONE));
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across calls, so on coming back from the detail screen the
        // same list, adapter and scroll position are reused.
        if (view == null) {

            view = inflater.inflate(R.layout.resort_conditions, container, false);

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
            recyclerView.setHasFixedSize(true);
            lmanager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(lmanager);
            // The empty onDraw means no divider line is painted.
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {
                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                }
            };
            recyclerView.addItemDecoration(itemDecoration);


            ResortConditionsAdapter adapter = new ResortConditionsAdapter(resortConditionsItems, getActivity(), arrayZones);
            adapter.setResortConditionsClickListener(new ResortConditionsAdapter.ResortConditionsClicksInterface() {
                @Override
                public void onMultipleRowClicked(final String key, final String value) {

                    Bundle args = new Bundle();
                    args.putString("key", key);
                    args.putString("value", value);

                    ResortConditionsDetail resortConditionsDetail = new ResortConditionsDetail();
                    resortConditionsDetail.setArguments(args);

                    // Replacing the main container and adding to the back stack lets Back return
                    // to this list.
                    FragmentTransaction fragmentTransactionFragmentExpandedMap = mainFM.beginTransaction();
                    fragmentTransactionFragmentExpandedMap.replace(R.id.main_container, resortConditionsDetail, "fragmentResortConditions");
                    fragmentTransactionFragmentExpandedMap.addToBackStack(null);
                    fragmentTransactionFragmentExpandedMap.commit();


                }

                @Override
                public void onProviderClicked(String url) {
                    Utils.startChromeActivity(url, activity);
                }
            });

            adapter.setCustomButtonListner(ResortConditions.this);

            recyclerView.setAdapter(adapter);

        }
        // Set outside the if block so the title is restored every time the view is shown again.
        activity.setTitle(title);

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate refills this map through getBratadexStrings, so clearing it here only drops the
        // loaded strings.
        strings.clear();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adsBratadex != null) {
            adsBratadex.removeAdsSktiude();
        }
    }

    @Override
    public void onZoneClickListner(String zone) {

        boolean found = false;
        int i = 0;

        // Finds the first item whose value equals the zone and puts that row at the top with a
        // zero offset. The adapter holds this same list, so the index is also the adapter
        // position; header rows have empty values, and with no match nothing scrolls.
        while (!found && i < resortConditionsItems.size()) {
            if (resortConditionsItems.get(i).getValue().equals(zone)){
                found = true;
                lmanager.scrollToPositionWithOffset(i, 0);
            }
            i++;
        }
    }
}
