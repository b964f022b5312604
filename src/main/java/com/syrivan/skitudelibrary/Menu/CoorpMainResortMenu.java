/*
 * Builds the resort home screen as a grid of menu buttons, with an optional full-width banner row
 * on top. onCreate reads the season preference, loads banners for the resort profile from the
 * app-data database, and reads the column count and screen width. onCreateView inflates the layout
 * once and wires it up in a fixed order: helper, background, adapter, grid, then swipe-to-refresh.
 * Pulling to refresh unzips four databases off the UI thread and then rebuilds the adapter. The
 * host activity must implement ResortMenuListener, which is told when the menu view opens and
 * closes.
 */
package com.syrivan.skitudelibrary.Menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syrivan.skitudelibrary.BannerWidget.BannerItem;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Resorts.ResortItem;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CoorpMainResortMenu extends BratadexFragment {

    /**
     * Assigned in onAttach by casting the host activity, so it is set before any view is created.
     */
    public ResortMenuListener mCallback;

    protected ResortItem resortItem;
    /**
     * Starts as "winter" and becomes "summer" in onCreate only when the stored preference equals
     * "summer".
     */
    protected String seasonMode = "winter";
    protected ArrayList<BannerItem> bannerArray;
    /**
     * True when at least one banner was loaded; it makes adapter position 0 a banner that spans
     * every column.
     */
    protected boolean hasBanner;
    protected int columnsNumber;
    protected int screenWidth;
    protected CoorpResortMenuHelper menuHelper;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected CoorpResortMenuAdapter adapter;
    /**
     * Kept across onCreateView calls, so inflation and all setup run only on the first call for
     * this fragment instance.
     */
    protected View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement ResortMenuListener fails here with a ClassCastException
        // that includes the activity's description.
        try {
            mCallback = (ResortMenuListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }

        // The location-update event is posted only when fine location permission is already
        // granted.
        if (PermissionsHelper.checkPermission("android.permission.ACCESS_FINE_LOCATION",activity)){
            EventBus.getDefault().post(new EventBusEvents.UpdateLocationUpdates(1, 30 * 1000, 30 * 1000, 102 ));
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendScreenNameToAnalytics("Menu - Home");

        // Profile key used to look up banners, e.g. resort id 12 gives "profile_12", or
        // "profile_12_summer" in summer mode.
        String idResort = "profile_"+ Globalvariables.getIdResort();

        if (SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("summer")){
            seasonMode = "summer";
            idResort += "_summer";
        }

        bannerArray = new  ArrayList<BannerItem>();
        // Checking that the table exists first means a missing banners table leaves the list
        // empty, so hasBanner ends up false.
        if (DataBaseHelperAppData.getInstance(activity).existTableInAppData("banners")){
            bannerArray = DataBaseHelperAppData.getInstance(activity).getBanners(Utils.getLang(context), idResort);
        }


        hasBanner = bannerArray.size()>0;

        // Column count is stored as a string resource, so a non-numeric value throws
        // NumberFormatException here.
        columnsNumber = Integer.valueOf(res.getString(R.string.homeColumnsNumber));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pixel width that the fragment and the adapter use as the base for every proportional
        // size.
        screenWidth = displayMetrics.widthPixels;

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.resort_menu, container, false);

            // Order matters: setResortMenuAdapter needs menuHelper through creteSeasonMenu, and
            // the grid setup reads the adapter's item count and attaches the adapter.
            setHelper();
            setBackgroundImageOrBackgroundColor();
            setResortMenuAdapter();
            configureResortGridRecyclerViewDimensAndData(false);
            configureSwipeToRefreshLayout();

        }

        // The title is set only when the stored name is neither empty nor the literal text "null".
        String resortName = SharedPreferencesHelper.getInstance(context).getString("nameResort", "");

        if (!resortName.equals("") && !resortName.equals("null")){
            activity.setTitle(resortName);
        }

        // Called on every onCreateView, including when the cached view is reused.
        if (mCallback != null) {
            mCallback.OnOpenResortMenu();
        }

        return view;

    }

    public void setHelper(){

        menuHelper = new CoorpResortMenuHelper(context, mainFM, activity);
    }

    public void configureResortGridRecyclerViewDimensAndData(boolean disableNestedScroll){
        // Padding is the screen width times a ratio, e.g. 1080 × 0.02 = 21.6, truncated to 21 px
        // on all four sides.
        int generalPadding = (int) (screenWidth * Float.valueOf(res.getString(R.string.homeGeneralPaddingAspectRatio)));
        RecyclerView myRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        myRecyclerView.setPadding(generalPadding,generalPadding,generalPadding,generalPadding);
        myRecyclerView.setHasFixedSize(true);

        GridLayoutManager mLayoutManager = new GridLayoutManager(activity,columnsNumber);
        // The banner row takes every column and each button takes one; with 3 columns and a
        // banner, position 0 spans 3.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 && hasBanner) {
                    return columnsNumber;
                } else {
                    return 1;
                }
            }
        });
        myRecyclerView.setLayoutManager(mLayoutManager);
        // The decoration receives the item count, column count and banner flag as fixed values at
        // setup time.
        myRecyclerView.addItemDecoration(new CoorpResortMenuMargins(columnsNumber, adapter.getItemCount(), screenWidth, hasBanner, res));

        myRecyclerView.setAdapter(adapter);

        ItemClickSupport.addTo(myRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {

                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {



                        // The click position indexes the adapter's menu list directly; items with
                        // a submenu open it, and the rest open their section through the helper.
                        CoorpResortMenuItem selectedItem = adapter.getItemAtPosition(position);

                        if (selectedItem.HasSubmenu()){
                            menuHelper.openSubmenu(selectedItem,mainFM,activity);
                        }else{
                            menuHelper.openSection(selectedItem,mainFM,activity);

                        }

                    }
                }
        );

        // onCreateView passes false, so nested scrolling stays enabled unless a caller asks
        // otherwise.
        if (disableNestedScroll){
            myRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    public void setBackgroundImageOrBackgroundColor(){
        RelativeLayout background = (RelativeLayout) view.findViewById(R.id.resort_menu_background);

        // These flags are string resources; parseBoolean treats anything other than "true" (in any
        // case) as false.
        if (Boolean.parseBoolean(getString(R.string.hasBackgroundMenuAsImage))){

            String backgroundResourceName = "background_home";
            //if selected, checks the season mode
            if (Boolean.parseBoolean(getString(R.string.hasSeasonBackgroundMenuImage))) {
                if (SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("summer")) {
                    // getIdentifier returns 0 when no summer drawable exists, so the default
                    // "background_home" is kept.
                    int resID = res.getIdentifier("background_home_summer", "drawable", context.getPackageName());
                    if (resID != 0) {
                        backgroundResourceName = "background_home_summer";
                    }

                }
            }

            int backgoundID = res.getIdentifier(backgroundResourceName, "drawable", context.getPackageName());



            background.setBackgroundResource(backgoundID);

        }else{
            // Only an exact "winter" preference gets the winter colour; any other value gets the
            // summer colour.
            if (SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("winter")){
                background.setBackgroundColor(getResources().getColor(R.color.home_background));
            }else{
                background.setBackgroundColor(getResources().getColor(R.color.home_background_summer));
            }

        }
    }

    public void setResortMenuAdapter(){
        // Reads the season preference again instead of the seasonMode field, and passes the
        // banners and screen width used for sizing.
        adapter = new CoorpResortMenuAdapter(activity,creteSeasonMenu(SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter"), hasBanner, res, context), bannerArray, screenWidth, mainFM);
    }

    protected void configureSwipeToRefreshLayout(){
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            //doing the update via asynctask
            @Override
            public void onRefresh() {
                //update only if internet is active
                if (Utils.isInternetActive(getActivity())) {
                    // Refresh runs only with an active connection; otherwise the spinner is
                    // stopped and an error toast is shown.
                    RefreshHomeMenu();
                } else {
                    if (mSwipeRefreshLayout.isRefreshing()){
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), R.string.ERR_NO_INTERNET, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    protected void RefreshHomeMenu(){

        // doInBackground unzips the four databases one after another using the application context
        // and always reports true.
        new AsyncTask<Integer, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Integer... params) {
                // Do it in background
                Context context = activity.getApplicationContext();
                DataBaseHelperAppData myDbHelper = DataBaseHelperAppData.getInstance(context);
                myDbHelper.unzipDB(context);

                DataBaseHelperBratadexRTDATA myDbRealtimeHelper = DataBaseHelperBratadexRTDATA.getInstance(context);
                myDbRealtimeHelper.unzipDB(context);

                DataBaseHelperStrings myDbStringsHelper = DataBaseHelperStrings.getInstance(context);
                myDbStringsHelper.unzipDB(context);

                DataBaseHelperBratadexPois_Dynamic myDbDynamicHelper = DataBaseHelperBratadexPois_Dynamic.getInstance(context);
                myDbDynamicHelper.unzipDB(context);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // executes on UI thread.


                if (view != null) {

                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    Toast.makeText(activity, R.string.MSG_DB_UPDATED, Toast.LENGTH_LONG).show();

                    if (adapter != null) {
                        // Builds a new adapter from the freshly unzipped data and attaches it to
                        // the existing RecyclerView.
                        setResortMenuAdapter();
                        RecyclerView myRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
                        myRecyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();

    }

    protected ArrayList<CoorpResortMenuItem> creteSeasonMenu(String seasonMode, boolean hasbanner, Resources res, Context context){
        // Depends on menuHelper, so setHelper must run before the adapter is created.
        return menuHelper.getMainResortMenuList(seasonMode, hasbanner, res, context);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with OnOpenResortMenu in onCreateView to tell the host the menu has closed.
        mCallback.OnCloseResortMenu();
    }

}
