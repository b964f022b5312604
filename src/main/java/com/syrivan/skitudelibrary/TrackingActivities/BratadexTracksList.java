/*
 * Shows the signed-in user's own track history as a paged list that merges tracks still waiting to
 * sync from the local database with pages fetched from the timeline server. onCreate registers two
 * NotificationCenter observers, and onDestroy removes them. onCreateView builds the list once and
 * starts getNewTracksList, which clears the adapter, puts local tracks first, then appends the
 * first server page. The endless-scroll listener raises offset and appends further pages. Tapping
 * a row opens one of two detail fragments, chosen by whether the track has a share URL. The detail
 * fragment can report a deletion back through the DetachableResultReceiver, which removes the row
 * at selectedPosition.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Challenges.ChallengeIntro;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.EndlessRecyclerViewScrollListener;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.TrackDetail.GetTrackFromServer;
import com.syrivan.skitudelibrary.TrackDetail.TrackDetailNotProcessed;
import com.syrivan.skitudelibrary.Tracking.TrackingService;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.NotificationCenter;
import com.syrivan.skitudelibrary.Utils.BratadexHeader;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BratadexTracksList extends BratadexFragment implements DetachableResultReceiver.Receiver {
    /**
     * Result code put in the detail fragment's arguments; onReceiveResult acts only on results
     * carrying this code.
     */
    private final int ONBACKSTACKRETURNCODE = 17;
    protected static final String CHALLENGE_INTRO_ARTICLE = "challenge_recomendation_tracks";
    /**
     * Endpoint for both the first page and every later page; getMediaParams supplies the query.
     */
    String mediaUrl = "https://data.tracks-service.example/timeline/timelineActivity.php";
    /**
     * Page size, sent as "limit" and added to offset each time the list scrolls to the end, so
     * pages start at 0, 15, 30 and so on.
     */
    private int limit = 15;
    String base64Username;
    String filter, type;
    /**
     * offset is the server paging start; selectedPosition is the item index (header excluded) of
     * the row last opened, used to remove it after a deletion.
     */
    int offset, selectedPosition = 0;
    /**
     * Seconds since the epoch, reset on every full reload and sent unchanged with each page
     * request until the next reload.
     */
    long timestamp;
    private View view;
    private FloatingActionButton fab;
    TracksListAdapter adapter;
    EndlessRecyclerViewScrollListener scrollListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Removes the two observers added in onCreate, so NotificationCenter no longer calls into this
     * fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Photos", "onDestroy()");
        NotificationCenter.defaultCenter().removeObserver(NotificationCenter.NOTIFICATION_TRACK_UPLOAD, onTrackUploaded);
        NotificationCenter.defaultCenter().removeObserver(NotificationCenter.NOTIFICATION_TRACK_SAVED_LOCAL, onTrackSavedToBDD);
    }

    /**
     * Sets up paging state, the result receiver and the notification observers before any view
     * exists, and may start uploading saved tracks or push the challenge intro on top of this
     * screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Photos", "onCreate()");
        /** Set the screen name for analytics */
        sendScreenNameToAnalytics("Bratadex Profile - Track History");

        // The receiver is later passed to the detail fragment in openDetail, so results come back
        // through onReceiveResult on the main thread's Handler.
        mReceiver = new DetachableResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        filter = "tracks";
        checkConnectionQuality = true;
        type = "own";
        // The stored username is Base64-encoded without line breaks so it can be sent as a single
        // query value; an empty name encodes to an empty string.
        base64Username = Base64.encodeToString(SharedPreferencesHelper.getInstance(context).getString("username", "").getBytes(), Base64.NO_WRAP);
        // Integer division turns milliseconds into whole seconds.
        timestamp = System.currentTimeMillis() / 1000;
        NotificationCenter.defaultCenter().addObserver(NotificationCenter.NOTIFICATION_TRACK_UPLOAD, onTrackUploaded);
        NotificationCenter.defaultCenter().addObserver(NotificationCenter.NOTIFICATION_TRACK_SAVED_LOCAL, onTrackSavedToBDD);
        // Saved tracks with no URL yet are handed to the upload routine only while the tracking
        // service is not running.
        if (!Utils.isMyServiceRunning(TrackingService.class, activity)) {
            DataBaseHelperBratadexTracking.getInstance(activity).uploadTracks(activity, "WHERE status = 'saved' AND (url is NULL or trim(url) = '')");
        }
        // The challenge intro replaces the main container and goes on the back stack, shown only
        // online and while the preference flag under CHALLENGE_INTRO_ARTICLE is false.
        if(Utils.isInternetActive(activity)) {
            //Challenge Intro
            if (!SharedPreferencesHelper.getInstance(context).getBoolean(CHALLENGE_INTRO_ARTICLE, false)) {
                ChallengeIntro challengeIntro = new ChallengeIntro();
                challengeIntro.setArticleId(CHALLENGE_INTRO_ARTICLE);
                FragmentTransaction mt = mainFM.beginTransaction();
                mt.replace(R.id.main_container, challengeIntro, "fragmentChallengeIntro");
                mt.addToBackStack(null);
                mt.commit();
            }
        }
    }

    /**
     * The inflated view is kept in a field, so when the fragment comes back from the back stack
     * the same list is reused with no reload; only the title is set again each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.bratadex_track_list, container, false);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

            // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents
            // change.
            RecyclerView rv = (RecyclerView) view.findViewById(R.id.my_recycler_view);
            rv.setHasFixedSize(true);
            final LinearLayoutManager llm = new LinearLayoutManager(activity);
            rv.setLayoutManager(llm);

            // The adapter starts empty; getNewTracksList at the end of this block fills it.
            ArrayList<TimelineItem> timelinePostArrayList = new ArrayList<TimelineItem>();

            // Whether a header row is shown is decided here, and every index shift by one
            // elsewhere in this class follows the same BratadexHeader.showHeader check.
            adapter = new TracksListAdapter(activity, BratadexHeader.showHeader(context), mainFM, timelinePostArrayList, Globalvariables.getScreenWidth(),
                    SharedPreferencesHelper.getInstance(context).getString("username", ""),
                    SharedPreferencesHelper.getInstance(context).getSP());
            rv.setAdapter(adapter);


            //Button with Actions
            fab = (FloatingActionButton) view.findViewById(R.id.fab);
            // The button tint follows the season mode preference; any value other than "summer" or
            // "winter" leaves the default tint.
            if (SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("summer")) {
                // Masking with 0x00ffffff drops the alpha byte, so a pure white primary colour
                // such as 0xFFFFFFFF gives "ffffff" and the phone_number colour is used instead.
                if (!Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color_summer) & 0x00ffffff).equals("ffffff"))
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_color_summer)));
                else
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.phone_number)));
            } else if (SharedPreferencesHelper.getInstance(activity).getString("seasonMode", "winter").equals("winter")) {
                if (!Integer.toHexString(ContextCompat.getColor(context, R.color.primary_color) & 0x00ffffff).equals("ffffff"))
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_color)));
                else
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.phone_number)));
            }
            // Opens the Tracker fragment in the main container and keeps this list on the back
            // stack to return to.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker tracker = new Tracker();
                    FragmentTransaction toTracking = getActivity().getFragmentManager().beginTransaction();
                    toTracking.replace(R.id.main_container, tracker, "fragmentTracker");
                    toTracking.addToBackStack(null);
                    toTracking.commit();
                }
            });
            // Scrolling down (positive dy) hides the button; scrolling up or a zero step shows it
            // again.
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        fab.hide();
                    } else {
                        fab.show();
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            // Pull to refresh runs the same full reload as the first load.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reload the list; the request stops the refresh indicator when done.
                    getNewTracksList();
                }
            });

            // The listener works out from the layout manager when the end of the list is near and
            // calls onLoadMore; resetState in getNewTracksList and onPostExecute lets it fire
            // again after a fresh load.
            scrollListener = new EndlessRecyclerViewScrollListener(llm) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Triggered only when new data needs to be appended to the list
                    boolean status = Utils.isInternetActive(activity);
                    // More is loaded only online and when the adapter holds more than one row, so
                    // a list that is empty or has only the header does not page.
                    if (status && adapter.getItemCount() > 1) {
                        // The offset moves forward by one page before the request; for example the
                        // second page asks for offset 15.
                        offset = offset + limit;
                        // A page load shows no progress bar and does not reset the scroll
                        // listener; its items are appended after the existing ones.
                        makeMediaRequestWithUrl(mediaUrl, getMediaParams(), false, true);
                    }
                }
            };

            // Adds the scroll listener to RecyclerView
            rv.addOnScrollListener(scrollListener);

            // Adapter positions count the header row when it is shown, so with a header, position
            // 1 maps to item 0.
            TracksListAdapter.OnItemClickListener adapterListener = new TracksListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    if (adapter != null && adapter.getItemCount() > 0) {
                        TimelineItem gotItem;
                        if (BratadexHeader.showHeader(context)) {
                            gotItem = adapter.getItemAtPosition(position - 1);
                        } else {
                            gotItem = adapter.getItemAtPosition(position);
                        }

                        // The same header shift is stored so onReceiveResult removes the item that
                        // was opened.
                        selectedPosition = BratadexHeader.showHeader(context) ? position - 1 : position;
                        openDetail(gotItem);
                    }
                }
            };


            //Set Listener
            adapter.setOnItemClickListener(adapterListener);

            // First load, run only when the view is created, not when it is reused.
            getNewTracksList();

        }
        activity.setTitle(getString(R.string.LAB_PROFILE_ICON_TRACKS));
        return view;
    }

    /**
     * Unsynchronised tracks the list does not hold yet are inserted at the top in database order,
     * above the existing items.
     */
    public void addSavedTrack() {
        // Does nothing until onCreateView has created the adapter.
        if (adapter != null) {
            ArrayList<TimelineItem> listTracks = DataBaseHelperBratadexTracking.getInstance(activity).getNotSynchroTracks(activity, SharedPreferencesHelper.getInstance(context).getString("username", ""));
            if (listTracks.size() >= 1) {
                // Insertion index counts up from 0, so the first new track goes to the top and
                // each next one goes just under it, keeping database order.
                int position = 0;
                for (int a = 0; a < listTracks.size(); a++) {
                    boolean listed = false;
                    // The bound subtracts the header row, since getItemAtPosition indexes items
                    // rather than adapter rows.
                    for (int i = 0; i < adapter.getItemCount() - (BratadexHeader.showHeader(context) ? 1 : 0); i++) {
                        TimelineItem item = adapter.getItemAtPosition(i);
                        // A track counts as already listed only when a local item has the same id
                        // and the same timestamp; server items never match.
                        listed |= item.isLocal() && item.getId() == listTracks.get(a).getId() && item.getTimestamp() == listTracks.get(a).getTimestamp();
                    }
                    if (listed) continue;
                    adapter.addItemAtPosition(listTracks.get(a), position++);
                    Log.i("Photos", "adapter add item");
                }
                // A full refresh is used since items may have been inserted at several positions.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends every unsynchronised track for the stored username to the end of the adapter, with
     * no duplicate check, and does not notify the adapter; callers do that.
     */
    public void getLocalTracks() {
        ArrayList<TimelineItem> listTracks = DataBaseHelperBratadexTracking.getInstance(activity).getNotSynchroTracks(activity, SharedPreferencesHelper.getInstance(context).getString("username", ""));
        if (listTracks.size() >= 1) {
            for (int a = 0; a < listTracks.size(); a++) {
                adapter.addItem(listTracks.get(a));
            }
        }
    }

    /**
     * Full reload: local tracks go in first, then the server page is appended after them in
     * onPostExecute.
     */
    public void getNewTracksList() {
        // Paging restarts at 0 and a new timestamp is taken, so the new first page and its later
        // pages share one timestamp.
        offset = 0;
        timestamp = System.currentTimeMillis() / 1000;
        adapter.clear();

        getLocalTracks();

        // Offline, the list shows only local tracks, the refresh spinner stops here, and the
        // scroll listener is reset because no request will do it.
        if (Utils.isInternetActive(activity)) {
            makeMediaRequestWithUrl(mediaUrl, getMediaParams(), true, false);
        } else {
            adapter.notifyDataSetChanged();
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            scrollListener.resetState();
        }
    }

    /**
     * Builds the query from the current fields, so offset and timestamp must already hold the
     * values for the page wanted.
     */
    public HashMap<String, String> getMediaParams() {
        HashMap<String, String> mediaParams = new HashMap<String, String>();

        mediaParams.put("filter", filter);
        // Encoded once in onCreate, so a username change after that is not reflected here, unlike
        // "userlogged" below.
        mediaParams.put("username", base64Username);
        mediaParams.put("lang", Utils.getLang(activity));
        mediaParams.put("timeofyear", SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
        mediaParams.put("limit", String.valueOf(limit));
        mediaParams.put("offset", String.valueOf(offset));
        mediaParams.put("type", type);
        mediaParams.put("timestamp", String.valueOf(timestamp));
        mediaParams.put("v", "3");

        String userloggedUsername = SharedPreferencesHelper.getInstance(context).getString("username", "");
        // "userlogged" is left out entirely when no username is stored, rather than sent empty.
        if (!userloggedUsername.isEmpty()) {
            mediaParams.put("userlogged", Base64.encodeToString(userloggedUsername.getBytes(), Base64.NO_WRAP));
        }
        // The package name is sent Base64-encoded without line breaks.
        mediaParams.put("app_id", String.valueOf(Base64.encodeToString(activity.getPackageName().getBytes(), Base64.NO_WRAP)));
        return mediaParams;
    }

    /**
     * showProgressIndicator is true for a full reload and false for a page load; it also decides
     * whether the scroll listener is reset afterwards. loadMore is not read in the body.
     */
    public void makeMediaRequestWithUrl(final String url, final HashMap<String, String> params, final boolean showProgressIndicator, final boolean loadMore) {
        new AsyncTask<Integer, Integer, JSONObject>() {
            @Override
            protected void onPreExecute() {
                if (showProgressIndicator) {
                    view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected JSONObject doInBackground(Integer... integers) {
                // Runs on the AsyncTask worker thread, so the HTTP call does not block the UI.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // Connectivity is checked again on the worker thread; offline it returns null,
                // which onPostExecute treats like an empty response.
                boolean status = Utils.isInternetActive(activity);
                if (status)
                    return HTTPFunctions.makeGetUrlRequestJsonObject(url, params, context, true);
                else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject js) {
                // Runs on the UI thread after the request, so adapter and views can be touched
                // here.
                if (adapter != null) {
                    JSONArray jsonArray = null;
                    try {
                        // A response without a "content" array throws JSONException, which is
                        // caught below, so the spinner and empty state are still handled.
                        if (js != null && js.getJSONArray("content") != null) {
                            jsonArray = js.getJSONArray("content");
                        }
                        if (jsonArray != null) {
                            // Each server track is appended after whatever the adapter holds,
                            // local tracks included.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject track = jsonArray.getJSONObject(i);
                                TimelineItem item = new TimelineItem();
                                item.setUserName(track.getString("username"));
                                item.setUserImageUrlOrPath(track.getString("avatar"));
                                item.setActivityThumbnail(track.getString("url_thumbnail"));
                                item.setType(track.getString("type"));
                                // Missing coordinates default to 1 rather than 0.
                                item.setLat(track.optDouble("lat", 1));
                                item.setLon(track.optDouble("lon", 1));
                                // Required fields use getString or getInt; if one is missing the
                                // loop stops at that track, and tracks already added stay in the
                                // list.
                                item.setTimestamp(track.getInt("timestamp"));
                                item.setResort_id(track.optInt("id_resort", 0));
                                item.setShareUrl(track.optString("share_url", ""));
                                item.setPrivacy(track.optInt("privacity"));
                                item.setResortName(track.optString("resort_name", ""));
                                item.setCity(track.optString("city", ""));
                                item.setCountry(track.optString("country", ""));
                                item.setId(track.optInt("track_id", 0));
                                item.setKmlUrl(track.optString("kml_track", ""));
                                item.setValid(track.optBoolean("valid", true));

                                //Track Data - Default Values
                                item.setClimb("");
                                // Display fields start empty so rows without statistics show
                                // blanks; resort name, set just above, is cleared here and set
                                // again below.
                                item.setDistance("");
                                item.setDrop("");
                                item.setTrackType("");
                                item.setActivityName("");
                                item.setLayout("");
                                item.setTime("");
                                item.setResortName("");
                                item.setPhotoUrl("");

                                if (track.optString("url_photo") != null) {
                                    item.setPhotoUrl(track.optString("url_photo"));
                                }
                                if (track.optString("resort_name") != null) {
                                    item.setResortName(track.optString("resort_name"));
                                }

                                if (track.optString("date") != null) {
                                    item.setDate(track.optString("date"));
                                }
                                if (track.optString("time") != null) {
                                    item.setTime(track.optString("time"));
                                }
                                if (track.optString("layout") != null) {
                                    item.setLayout(track.optString("layout"));
                                }
                                // The track name is copied only inside the track_type branch.
                                if (track.optString("track_type") != null) {
                                    item.setTrackType(track.optString("track_type"));
                                    if (track.optString("track_name") != null) {
                                        item.setActivityName(track.optString("track_name"));
                                    }
                                }

                                // The row shows its statistics block only when a "statistics"
                                // array is present.
                                if (track.optJSONArray("statistics") != null) {
                                    //Statistics layout visible (0 = VISIBLE)
                                    item.setLayoutVisivility(0);
                                    JSONArray statisticsArray = track.getJSONArray("statistics");
                                    // At most the first three statistics entries are read; for
                                    // example, a fourth entry with key "descend" is ignored.
                                    for (int e = 0; e < statisticsArray.length() && e < 3; e++) {
                                        JSONObject stat = statisticsArray.getJSONObject(e);
                                        //distance
                                        if (stat.getString("key").equals("distance")) {
                                            // Distance is converted to the user's unit system, and
                                            // the value and unit strings from the Pair are joined
                                            // with no space between them.
                                            Pair<String, String> arrayOfStringWithDistance = UnitConverter.getDistanceWithCurrentUnitSystem(stat.getDouble("value"),
                                                    SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                                            item.setDistance(arrayOfStringWithDistance.first + arrayOfStringWithDistance.second);
                                        }
                                        if (stat.getString("key").equals("time")) {
                                            item.setTime(stat.getString("value"));
                                        }
                                        if (stat.getString("key").equals("ascent")) {
                                            // Ascent is shown with " m" appended to the value as
                                            // given by the server, with no unit conversion.
                                            item.setClimb(stat.getString("value") + " m");
                                        }
                                        if (stat.getString("key").equals("mean_speed")) {
                                            item.setMeanSpeed(stat.getString("value"));
                                        }
                                        if (stat.getString("key").equals("descend")) {
                                            item.setDrop(String.valueOf(stat.getString("value")));
                                        }
                                    }
                                } else {
                                    //Statistics layout hidden (8 = GONE)
                                    item.setLayoutVisivility(8);
                                }
                                // Items are added without notifying; the single
                                // notifyDataSetChanged below refreshes the whole list once.
                                adapter.addItem(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only a full reload hides the progress bar and resets the endless-scroll
                    // state; a page load just refreshes the adapter.
                    if (showProgressIndicator) {
                        if (view != null) {
                            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();
                        scrollListener.resetState();
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // Stops the pull-to-refresh spinner started by onRefresh.
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    // Empty state when the adapter holds no rows at all; online it shows the
                    // no-tracks title and subtitle, offline the no-internet alert, both over the
                    // empty-state background.
                    if (adapter.getItemCount() < 1 && view != null) {
                        Typeface typefaceSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
                        Typeface typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
                        if (Utils.isInternetActive(activity)) {
                            ((RelativeLayout) view.findViewById(R.id.backgroundTrackList)).setBackgroundResource(R.drawable.background_emptystate);
                            TextView noTracksSubtitle = (TextView) view.findViewById(R.id.empty_subtitle);
                            noTracksSubtitle.setTypeface(typefaceRegular);
                            noTracksSubtitle.setText(R.string.LAB_PLACEHOLDER_NO_TRACKS_MESSAGE);
                            noTracksSubtitle.setVisibility(View.VISIBLE);

                            TextView noTracksTitle = (TextView) view.findViewById(R.id.empty_title);
                            noTracksTitle.setTypeface(typefaceSemiBold);
                            noTracksTitle.setText(R.string.LAB_PLACEHOLDER_NO_TRACKS_TITLE);
                            noTracksTitle.setVisibility(View.VISIBLE);
                        } else {
                            ((RelativeLayout) view.findViewById(R.id.backgroundTrackList)).setBackgroundResource(R.drawable.background_emptystate);
                            view.findViewById(R.id.no_internet_alert).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Called after a notification has changed the list; with no rows it hides the empty message
     * when online, or sets the empty-state background when offline.
     */
    public void manageNoEmptyPlaceholer() {
        if (adapter.getItemCount() < 1) {
            if (view != null) {
                if (Utils.isInternetActive(activity)) {
                    view.findViewById(R.id.empty_message).setVisibility(View.GONE);
                } else
                    ((RelativeLayout) view.findViewById(R.id.backgroundTrackList)).setBackgroundResource(R.drawable.background_emptystate);
            }
        }
    }

    /**
     * Chooses a detail screen from the share URL: a non-empty URL means the server has processed
     * the track, so GetTrackFromServer is opened; otherwise TrackDetailNotProcessed is opened with
     * the track type.
     */
    public void openDetail(TimelineItem item) {
        boolean trackProcessed = false;
        Bundle args = new Bundle();
        if (item.getShareUrl() != null && !item.getShareUrl().isEmpty()) {
            trackProcessed = true;
        }

        args.putInt("resort_id", item.getResort_id());
        // The numeric id is passed as a string; for a local track it is the local id until
        // onTrackUploaded replaces it.
        args.putString("track_id", String.valueOf(item.getId()));

        args.putBoolean("trackProcessed", trackProcessed);
        // Handing over this fragment's receiver lets the detail screen report back, and ResultCode
        // tells it which code to use.
        args.putParcelable("receiver", mReceiver);
        args.putBoolean("isOwnProfile", true);
        args.putString("city", item.getCity());
        args.putString("resortName", item.getResortName());
        args.putInt("privacity", item.getPrivacy());
        args.putInt("ResultCode", ONBACKSTACKRETURNCODE);

        if (trackProcessed) {
            GetTrackFromServer trackDetail = new GetTrackFromServer();
            trackDetail.setArguments(args);

            FragmentTransaction mt = mainFM.beginTransaction();
            mt.replace(R.id.main_container, trackDetail, "fragmentTrackDetail");
            mt.addToBackStack(null);
            mt.commit();
        } else {
            // Only this branch adds "type_track" to the arguments.
            TrackDetailNotProcessed trackDetailNotProcessed = new TrackDetailNotProcessed();
            args.putString("type_track", item.getTrackType());
            trackDetailNotProcessed.setArguments(args);

            FragmentTransaction mt = mainFM.beginTransaction();
            mt.replace(R.id.main_container, trackDetailNotProcessed, "TrackDetailNotProcessed");
            mt.addToBackStack(null);
            mt.commit();

        }
    }

    /**
     * Handles a result sent by a detail fragment through mReceiver.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle data) {
        String result = data.getString("Result");
        String param = data.getString("type");
        // Only an "OK" result with this fragment's return code removes a row; the "type" value
        // only picks which toast is shown.
        if (resultCode == ONBACKSTACKRETURNCODE && result != null && result.equals("OK")) {
            if (param.equals("track"))
                Toast.makeText(activity, R.string.LAB_DELETED_TRACK, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(activity, R.string.LAB_DELETED_PHOTO, Toast.LENGTH_SHORT).show();
            // The removed position is selectedPosition, the list index of the track last opened.
            adapter.removeItem(selectedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when a track upload finishes; the UI work is posted to the main thread since the
     * adapter may only be changed there.
     */
    NotificationCenter.NotificationRunnable onTrackUploaded = new NotificationCenter.NotificationRunnable() {
        @Override
        public void run(final JSONObject notification) {
            if (notification != null) {
                //Replace the local track's id and share url with the uploaded ones
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "idObject" holds the local id the list item has now, and "id" the new
                        // id; both are parsed with Integer.parseInt, which throws
                        // NumberFormatException for an empty or non-numeric value.
                        String id = notification.optString("idObject");
                        int trackId = Integer.parseInt(id);

                        int realId = Integer.parseInt(notification.optString("id"));
                        String shareUrl = notification.optString("url");

                        // Only the first item with the matching id is updated, then the loop
                        // stops. The header row, when shown, is not an item.
                        for (int i = 0; i < adapter.getItemCount() - (BratadexHeader.showHeader(context) ? 1 : 0); i++) {
                            if (adapter.getItemAtPosition(i).getId() == trackId) {
                                TimelineItem itemAtPosition = adapter.getItemAtPosition(i);
                                itemAtPosition.setId(realId);
                                itemAtPosition.setShareUrl(shareUrl);
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }

                        // Refreshes the empty-state views after the change.
                        manageNoEmptyPlaceholer();
                    }
                });
            }
        }
    };

    /**
     * Runs when a track is saved to the local database; the notification payload is not read.
     */
    NotificationCenter.NotificationRunnable onTrackSavedToBDD = new NotificationCenter.NotificationRunnable() {
        @Override
        public void run(final JSONObject notification) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the unsynchronised tracks again and inserts only those not yet listed,
                    // so repeated notifications do not add duplicates.
                    addSavedTrack();
                    manageNoEmptyPlaceholer();
                }
            });
        }
    };
}
