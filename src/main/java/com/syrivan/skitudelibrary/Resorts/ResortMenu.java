/*
 * Builds a resort's home screen as a single RecyclerView list. The list starts with fixed rows
 * (header with the favorite flag, the corporate menu, a leaderboard title and the leader row),
 * followed by a paged feed of recent photos fetched over HTTP. onCreate loads the resort data and
 * the menu helper. onCreateView wires the adapter, pull-to-refresh and endless scrolling, and both
 * paths call makeMediaRequestWithUrl with parameters from getMediaParams, whose offset field is
 * reset or recounted before each request. Clicking a row opens a full-screen photo, a user
 * timeline or the resort rankings by replacing the main container.
 */
package com.syrivan.skitudelibrary.Resorts;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperFavResorts;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.EndlessRecyclerViewScrollListener;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Images.FullScreenFragment;
import com.syrivan.skitudelibrary.Menu.CoorpResortMenuHelper;
import com.syrivan.skitudelibrary.Menu.ResortMenuListener;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Rankings.Rankings;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Timeline.Timeline;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResortMenu extends BratadexFragment {

    /**
     * Holds the whole list: the four rows from createStationMenuList, then a title row and photo
     * rows, plus a temporary null row while a request runs.
     */
    ResortMenuAdapter adapter;

    String mediaUrl = "http://data.example/timeline/timelineActivity.php";
    /**
     * Created in setHelper during onCreate; createStationMenuList and the adapter both use it, so
     * it must exist before onCreateView runs.
     */
    protected CoorpResortMenuHelper menuHelper;
    public ResortMenuListener mCallback;

    /**
     * Set once in onCreate to "others" and "media" and sent unchanged as request parameters.
     */
    String type, filter;
    private String username;
    long timestamp;
    /**
     * Page size sent as "limit", so each request asks for up to 15 photos.
     */
    private static final int LIMIT = 15;
    /**
     * True from a request's onPreExecute until its onPostExecute; onLoadMore checks it so that a
     * second page request is not started while one is in flight.
     */
    public boolean loadingPhotos = false;
    ResortItem resortItem;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView timelineRecyclerView;
    LinearLayoutManager mLayoutManager;
    /**
     * Number of photo rows already shown, sent as "offset" so the server returns the next page;
     * getNewPhotoList sets it to 0 and onLoadMore recounts it.
     */
    int offset;
    /**
     * Adapter position of the last photo clicked, recorded before the detail screen opens.
     */
    int selectedPosition=0;
    EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Makes sure the "last photos" title row is added only once, above the first batch of photos;
     * onRefresh clears it when the rows are rebuilt.
     */
    protected boolean textLastPhotosShowed = false;
    /**
     * Cached root view, kept across onCreateView calls.
     */
    private View view;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (ResortMenuListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        sendScreenNameToAnalytics("Snowtrail Profile - Geophoto Gallery");
        setHelper();
        type = "others";
        filter = "media";


        username = SharedPreferencesHelper.getInstance(context).getString("username", "");
        timestamp = System.currentTimeMillis() / 1000;// timestamp with dates until now
        // The resort is looked up by the global resort id and last known location; the next call
        // enriches the same item with metadata, and the header, title and leader rows all share
        // this object.
        resortItem = DataBaseHelperBratadexData.getInstance(context).getResortDataAndResetResortGlobals(Globalvariables.getIdResort(), context, Globalvariables.getmLastLocation());
        resortItem = DataBaseHelperBratadexRTDATA.getInstance(context).getResortMetadata(resortItem);
        DataBaseHelperBratadexRTDATA.getInstance(context).getResortUrls(activity);

    }

    /**
     * Builds the menu helper from the fragment's context, fragment manager and activity; it is
     * called from onCreate before any row list is built.
     */
    public void setHelper() {
        menuHelper = new CoorpResortMenuHelper(context, mainFM, activity);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

            // Only the first call builds the views, adapter and listeners and starts the first
            // photo fetch; when the fragment comes back from the back stack, the existing rows and
            // scroll state are kept.
            if (view == null) {

                view = inflater.inflate(R.layout.station_menu, container, false);
                mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
                timelineRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
                mLayoutManager = new LinearLayoutManager(activity);
                timelineRecyclerView.setLayoutManager(mLayoutManager);
                // The adapter starts with only the four fixed rows; photos are appended later by
                // makeMediaRequestWithUrl.
                adapter = new ResortMenuAdapter(activity, mainFM, createStationMenuList(), Globalvariables.getScreenWidth(), SharedPreferencesHelper.getInstance(context).getSP(), menuHelper);
                timelineRecyclerView.setAdapter(adapter);


                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh replaces the rows with fresh fixed rows and refetches photos
                        // from offset 0; when online it also re-extracts the local databases, and
                        // when offline it stops the spinner here and shows an error.
                        adapter.addStationMenuList(createStationMenuList());
                        // The photo rows and their title went with the old rows.
                        textLastPhotosShowed = false;
                        getNewPhotoList();
                        if (Utils.isInternetActive(getActivity())) {
                            RefreshHomeMenu();
                        } else {
                            if (mSwipeRefreshLayout.isRefreshing())
                                mSwipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), R.string.ERR_NO_INTERNET, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                        if (Utils.isInternetActive(activity)) {
                            if(adapter.getItemCount()>1 && !loadingPhotos){
                                // The offset counts only the photo rows, not the fixed rows or
                                // the title row.
                                offset = 0;
                                // Example: with 4 fixed rows, 1 title row and 15 photos,
                                // totalItemsCount is 20 and offset ends at 15, so the next request
                                // skips those 15 photos.
                                for (int i = 0; i < totalItemsCount; i++) {
                                    ResortMenuItem rowItem = adapter.getItemAtPosition(i);
                                    if (rowItem != null && rowItem.getPhotoItem() != null)
                                        offset++;
                                }
                                makeMediaRequestWithUrl(mediaUrl, getMediaParams());
                            }
                        }
                    }
                };

                timelineRecyclerView.addOnScrollListener(scrollListener);



                ResortMenuAdapter.StationMenuClickListener stationMenuClickListener = new ResortMenuAdapter.StationMenuClickListener() {
                    @Override
                    public void onPhotoClick(View view, int position) {
                        if(adapter!=null && adapter.getItemCount()>0) {
                            ResortMenuItem timelineItem = adapter.getItemAtPosition(position);
                            selectedPosition = position;
                            openDetail(timelineItem, view);
                        }

                    }

                    @Override
                    public void onLeaderAvatarClick(String username) {
                        // A tap on your own avatar does nothing; any other user opens their
                        // Timeline in profile mode, and the flag hides the add-contact button when
                        // that user is already a contact.
                        if (username != null && !username.equals(SharedPreferencesHelper.getInstance(context).getSP().getString("username", ""))) {

                            Bundle arguments = new Bundle();
                            boolean shouldRemoveAddContactButton=DataBaseHelperBratadexFF.getInstance(context).isUserMyContact(username);
                            arguments.putBoolean("shouldRemoveAddContactButton", shouldRemoveAddContactButton);
                            arguments.putBoolean("isProfileView",true);
                            arguments.putString("username", username);
                            Timeline timelineFragment = new Timeline();
                            timelineFragment.setArguments(arguments);
                            FragmentTransaction transaction = mainFM.beginTransaction();
                            transaction.replace(R.id.main_container, timelineFragment,"fragmentTimeline");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    }

                    @Override
                    public void onLeaderLayoutClick() {

                        // The rankings are filtered to the current resort; without internet only a
                        // toast is shown.
                        if (Utils.isInternetActive(getActivity())) {
                            FragmentTransaction transaction = mainFM.beginTransaction();
                            Bundle arguments = new Bundle();
                            arguments.putBoolean("filterWithResortId", true);
                            arguments.putString("idResort", String.valueOf(Globalvariables.getIdResort()));
                            arguments.putString("username", SharedPreferencesHelper.getInstance(context).getString("username", ""));
                            Rankings rankings = new Rankings();
                            rankings.setArguments(arguments);
                            transaction.replace(R.id.main_container, rankings, "fragmentRankings");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.ERR_NO_INTERNET), Toast.LENGTH_LONG).show();
                        }
                    }
                };

                adapter.setTimelineOnItemClickListener(stationMenuClickListener);
                // The first page is fetched only when the view is first built, not on later
                // onCreateView calls.
                getNewPhotoList();
            }



        String nameResort = SharedPreferencesHelper.getInstance(context).getString("nameResort", "");
        // The title is skipped when the stored name is empty or the literal "null"; a 30-character
        // name becomes its first 21 characters plus "...", 24 characters in total.
        if (!nameResort.equals("") && !nameResort.equals("null")) {
            if (nameResort.length() > 21) {
                nameResort = nameResort.substring(0, 21) + "...";
            }
            activity.setTitle(nameResort);
        }

        // Called on every onCreateView, and paired with OnCloseResortMenu in onDestroyView.
        if (mCallback != null)
            mCallback.OnOpenResortMenu();

        Utils.setFontToView(context, view, "fonts/OpenSans-Regular.ttf");

        return view;
    }

    protected void RefreshHomeMenu() {

        new AsyncTask<Integer, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer... params) {
                Context applicationContext = activity.getApplicationContext();

                //updates the database and reloades the info
                DataBaseHelperAppData.getInstance(applicationContext).unzipDB(applicationContext);
                DataBaseHelperBratadexRTDATA.getInstance(applicationContext).unzipDB(applicationContext);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean value) {

                // The spinner and the toast are touched only once the view has been built.
                if (view != null) {
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(activity, R.string.MSG_DB_UPDATED, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    public ArrayList<ResortMenuItem> createStationMenuList()
    {
        ArrayList<ResortMenuItem> list = new ArrayList<ResortMenuItem>();

        ResortMenuItem item = new ResortMenuItem();
        item.setItemType("header");
        item.setFavorite(DataBaseHelperFavResorts.getInstance(context).isfavorite(Globalvariables.getIdResort(),username, getActivity().getApplicationContext()));
        item.setResortItem(resortItem);
        list.add(item);

        ResortMenuItem item1 = new ResortMenuItem();
        item1.setItemType("coorp_menu");
        item1.setCoorpResortMenuList(menuHelper.getMainResortMenuList(
                SharedPreferencesHelper.getInstance(context).getString(
                        "seasonMode", "winter"), false, res, context));
        list.add(item1);


        ResortMenuItem item2 = new ResortMenuItem();
        item2.setItemType("title");
        item2.setResortItem(resortItem);
        item2.setTitle(getString(R.string.LAB_LEADER_DISTANCE));
        list.add(item2);

        ResortMenuItem item3 = new ResortMenuItem();
        item3.setItemType("leader");
        item3.setResortItem(resortItem);
        list.add(item3);

        return list;
}

    public void getNewPhotoList() {
        // Resets the paging so the request fetches the first page; offline it only refreshes the
        // adapter, stops the spinner and resets the scroll listener so that later scrolls can
        // trigger loading again.
        offset = 0;
        timestamp = System.currentTimeMillis() / 1000;
        if (Utils.isInternetActive(activity)) {

            makeMediaRequestWithUrl(mediaUrl, getMediaParams());

        } else {
            adapter.notifyDataSetChanged();
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            scrollListener.resetState();
        }
    }

    public HashMap<String, String> getMediaParams() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("filter", filter);
        params.put("lang", Utils.getLang(activity));
        params.put("timeofyear", SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
        params.put("limit", String.valueOf(LIMIT));
        params.put("offset", String.valueOf(offset));
        params.put("type", type);
        params.put("v", "3");
        params.put("resorts", String.valueOf(Globalvariables.getIdResort()));
        // The package name is sent Base64-encoded without line breaks.
        params.put("app_id", String.valueOf(Base64.encodeToString(activity.getPackageName().getBytes(), Base64.NO_WRAP)));
        return params;
    }

    public void makeMediaRequestWithUrl(final String url, final HashMap<String, String> params) {

        new AsyncTask<Integer, Integer, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingPhotos = true;
                if(adapter!=null) {

                    // The null row acts as the loading placeholder, and onPostExecute removes the
                    // last row on the assumption that nothing else was appended in between.
                    adapter.addItem(null);
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }

            }

            @Override
            protected JSONObject doInBackground(Integer... arg0) {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // Returns the parsed JSON object; the response may be null, which the post step
                // handles by adding no photos.
                JSONObject photos = HTTPFunctions.makeGetUrlRequestJsonObject(url, params, context,false);
                return photos;

            }

            @Override
            protected void onPostExecute(JSONObject response) {
                // Cleared even when the fragment is no longer active, so that later scrolls can
                // request again.
                loadingPhotos = false;
                if (isFragmentActive) {

                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);

                    if(adapter!=null) {

                        // drop the loading placeholder added in onPreExecute
                        adapter.removeItem(adapter.getItemCount() - 1);

                        JSONArray photos = null;

                        try {

                            // getJSONArray throws JSONException when "content" is missing; that
                            // jumps to the catch block, and the adapter is still notified below.
                            if (response != null && response.getJSONArray("content") != null)
                                photos = response.getJSONArray("content");
                            // An empty or missing page adds no rows at all, not even the title
                            // row.
                            if (photos != null && photos.length() > 0) {

                                if(!textLastPhotosShowed) {
                                    textLastPhotosShowed=true;
                                    ResortMenuItem lastPhotosItem = new ResortMenuItem();
                                    lastPhotosItem.setItemType("title");
                                    lastPhotosItem.setTitle(getString(R.string.LAB_LAST_PHOTOS));

                                    adapter.addItem(lastPhotosItem);
                                }

                                // Each element becomes one photo row; a missing username, avatar,
                                // url_thumbnail or timestamp throws and stops the rest of the
                                // batch, but the rows added before it stay.
                                for (int i = 0; i < photos.length(); i++) {
                                    JSONObject eachPhoto = photos.getJSONObject(i);
                                    TimelineItem timelineItem = new TimelineItem();
                                    timelineItem.setUserName(eachPhoto.getString("username"));
                                    timelineItem.setUserImageUrlOrPath(eachPhoto.getString("avatar"));
                                    timelineItem.setActivityThumbnail(eachPhoto.getString("url_thumbnail"));
                                    timelineItem.setLat(eachPhoto.optDouble("lat", 1.0d));
                                    timelineItem.setLon(eachPhoto.optDouble("lon", 1.0d));
                                    timelineItem.setTimestamp(eachPhoto.getInt("timestamp"));
                                    timelineItem.setResort_id(eachPhoto.optInt("id_resort", 0));
                                    timelineItem.setPrivacy(eachPhoto.optInt("privacity"));
                                    timelineItem.setResortName(eachPhoto.optString("resort_name", ""));
                                    timelineItem.setCity(eachPhoto.optString("city", ""));
                                    timelineItem.setCountry(eachPhoto.optString("country", ""));
                                    timelineItem.setId(eachPhoto.optInt("photo_id", 0));
                                    // Layout, time and photo URL start empty and are then
                                    // overwritten from optional keys; optString returns an empty
                                    // string when a key is absent.
                                    timelineItem.setLayout("");
                                    timelineItem.setTime("");
                                    timelineItem.setPhotoUrl("");

                                    if (eachPhoto.optString("url_photo") != null)
                                        timelineItem.setPhotoUrl(eachPhoto.optString("url_photo"));
                                    if (eachPhoto.optString("resort_name") != null)
                                        timelineItem.setResortName(eachPhoto.optString("resort_name"));
                                    if (eachPhoto.optString("date") != null)
                                        timelineItem.setDate(eachPhoto.optString("date"));
                                    if (eachPhoto.optString("time") != null)
                                        timelineItem.setTime(eachPhoto.optString("time"));

                                    if (eachPhoto.optString("layout") != null) {
                                        timelineItem.setLayout(eachPhoto.optString("layout"));
                                    }

                                    // The layout section is hidden for every photo row in this
                                    // list.
                                    timelineItem.setLayoutVisivility(View.GONE);

                                    ResortMenuItem resortMenuItem = new ResortMenuItem();
                                    resortMenuItem.setItemType("photo");
                                    resortMenuItem.setPhotoItem(timelineItem);

                                    adapter.addItem(resortMenuItem);


                                }


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs once after all rows are added, including when parsing failed
                        // partway through.
                        adapter.notifyDataSetChanged();
                    }

                }



            }
        }.execute();
    }


    /**
     * Passes the photo's fields to FullScreenFragment and replaces the main container, adding the
     * change to the back stack.
     */
    public void openDetail(ResortMenuItem resortMenuItem, View view) {

        ImageView thumbnail;

        FullScreenFragment fullscreenfFrag;
        Bundle arguments = new Bundle();

        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        arguments.putString("imageUrl", resortMenuItem.getPhotoItem().getPhotoUrl());
        arguments.putDouble("lat", resortMenuItem.getPhotoItem().getLat());
        arguments.putDouble("lon", resortMenuItem.getPhotoItem().getLon());
        arguments.putString("thumb", resortMenuItem.getPhotoItem().getActivityThumbnail());
        arguments.putInt("idResort", resortMenuItem.getPhotoItem().getResort_id());
        arguments.putBoolean("shouldLoadImageFromUrl", true);
        arguments.putString("username", resortMenuItem.getPhotoItem().getUserName());
        arguments.putInt("id", resortMenuItem.getPhotoItem().getId());


        String resortName = resortMenuItem.getPhotoItem().getResortName();
        String cityName = resortMenuItem.getPhotoItem().getCity();


        // For the location, the resort name is preferred over the city, and values that are empty
        // or the literal "null" are skipped; if both fail, no location argument is set.
        if (resortName != null && !resortName.equals("null") && !resortName.isEmpty()) {
            arguments.putString("location", resortName);
        } else if (cityName != null && !cityName.equals("null") && !cityName.isEmpty()) {
            arguments.putString("location", cityName);
        }

        // The date is formatted from the photo's timestamp, not from its "date" field.
        arguments.putString("date", DateAndTimeHelper.getDateTimeline(
                resortMenuItem.getPhotoItem().getTimestamp(), activity));

        fullscreenfFrag = new FullScreenFragment();
        FragmentTransaction transaction = mainFM.beginTransaction();
        fullscreenfFrag.setArguments(arguments);

        transaction.replace(R.id.main_container, fullscreenfFrag, "fullScreenFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSwipeRefreshLayout.setRefreshing(false);
        if (mCallback != null)
            mCallback.OnCloseResortMenu();
    }


}
