/*
 * Lists points of interest in a RecyclerView. They are loaded once in onCreate from a source
 * chosen by the argument flags, sorted by distance and handed to an adapter. onCreateView inflates
 * and wires the list only on its first call and then reuses it with the same adapter. Tapping a
 * row opens POIDetails for that item, and text typed in the action-bar search field filters the
 * adapter's rows.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class POIList extends BratadexFragment implements SearchView.OnQueryTextListener {

    ArrayList<InstalationItem> poiList;
    POIsAdapter adapter;
    View view;
    MenuInflater inflater;
    Menu menu;
    /**
     * Source selectors, overwritten from the arguments in onCreate; when several are true, slopes
     * and lifts win, then shops, then activities, otherwise all POIs are loaded.
     */
    public boolean showSlopesAndLifts = false;
    public boolean filterActivities = false;
    public boolean filterShops = false;
    public POIList() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("Data - POIs List");
        SharedPreferencesHelper cachedNavigatorData = SharedPreferencesHelper.getInstance(context);
        // The season defaults to winter when none is stored and selects which slopes and lifts are
        // read.
        String modeString = cachedNavigatorData.getString("seasonMode", "winter");
        DataBaseHelperBratadexPois_Dynamic db = DataBaseHelperBratadexPois_Dynamic.getInstance(context);
        Bundle args = getArguments();
        if(args != null) {
            showSlopesAndLifts = args.getBoolean("showSlopesAndLifts", false);
            filterActivities = args.getBoolean("filterActivities", false);
            filterShops = args.getBoolean("filterShops", false);
        }
        poiList = new ArrayList<InstalationItem>();
        if(showSlopesAndLifts) {
            DataBaseHelperBratadexRTDATA openInstalationsRefs = DataBaseHelperBratadexRTDATA.getInstance(context);
            // Both queries get the references of open installations; the slope list is passed to
            // the lift query, which returns it with the lifts added.
            Map<Integer, Integer> references = openInstalationsRefs.getOpenInstalationsReferences();
            poiList = db.getSlopesFromDatabase(context, modeString, references);
            poiList = db.getLiftsFromDatabase(context, modeString, references, poiList);
        } else if(filterShops) {
            DataBaseHelperBratadexRTDATA openPoi = DataBaseHelperBratadexRTDATA.getInstance(context);
            // The empty list created above is passed in and the result replaces it.
            poiList = openPoi.getShopsFromDatabase(poiList, context);
        } else if(filterActivities) {
            poiList = db.getPoiActivities(activity, res);
        } else {
            poiList = db.getPoisFromDatabase(activity);
        }
        // Sorting before the adapter is built means the first display is already in distance
        // order.
        Collections.sort(poiList, InstalationItem.InstalationItemSort.DISTANCE);
        // Creem l'adaptador
        adapter = new POIsAdapter(activity, poiList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.poi_list, container, false);
            RecyclerView listview = (RecyclerView) view.findViewById(R.id.poi_list_recyclerview);
            listview.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            listview.setLayoutManager(layoutManager);
            listview.setAdapter(adapter);
            // ItemListener
            ItemClickSupport.addTo(listview).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView rv, int position, View v) {
                    // The item is passed by setter rather than in the bundle, so it is set before
                    // the details fragment builds its view; showOnMap true enables the details map
                    // button.
                    InstalationItem poi = adapter.getItemAtPosition(position);
                    POIDetails poiDetails = new POIDetails();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showOnMap",true);
                    poiDetails.setItemPoi(poi);
                    poiDetails.setArguments(bundle);
                    FragmentTransaction transaction = mainFM.beginTransaction();
                    transaction.replace(R.id.main_container, poiDetails);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }
        Utils.setFontToViewOpenSansRegular(context, view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        this.inflater = inflater;

        // Inflate the options menu from XML
        inflater.inflate(R.menu.search_actionbar, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The searchable configuration comes from the hosting activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; filtering
        // already happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(adapter != null) {
            // Every change of the text refilters the adapter; the null check covers a call before
            // onCreate has built it.
            adapter.getFilter().filter(newText);
        }
        return false;
    }
}
