/*
 * Fragment that shows a feed of photo and track activity loaded page by page from a remote server,
 * either as a general timeline or as one user's profile with a statistics header on top. onCreate
 * reads the fragment arguments into mode flags. onCreateView builds or reuses the view and
 * adapter, then calls configureRemoteTimeline, which starts the profile request (profile mode) or
 * the first media request, and adds a scroll listener that asks for the next page by moving offset
 * forward by limit. makeMediaRequestWithUrl turns each JSON response into TimelineItem rows,
 * manages the spinner footer and picks the empty-state text. Item clicks open full-screen photo or
 * track detail fragments; those report deletions back through the DetachableResultReceiver with
 * result code 17, which removes the row at selectedPosition. The fields offset, timestamp,
 * loading, selectedPosition, filter and type are shared by all these paths.
 */
package com.syrivan.skitudelibrary.Timeline;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexFF;
import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.FamilyAndFriends.ContactFF;
import com.syrivan.skitudelibrary.FamilyAndFriends.UtilsFandF;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Images.FullScreenFragment;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.Maps.ResortMap;
import com.syrivan.skitudelibrary.Profile.ProfileSettingsFilter;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.TrackDetail.GetTrackFromServer;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives results from the detail screens it opens through DetachableResultReceiver.Receiver, and
 * handles header actions (avatar, profile photo, map, add contact, settings) through the adapter's
 * click listener interface.
 */
public class Timeline extends BratadexFragment implements DetachableResultReceiver.Receiver, TimelineAdapter.TimeLineAdapterClickListener {

    private View view;
    private RecyclerView timelineRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private TimelineAdapter adapter;

    /**
     * Raised to the new item count by the scroll listeners while a page is loading;
     * goToFirstPosition reads it to choose between jumping and smooth scrolling.
     */
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    /**
     * Snapshots taken from mLayoutManager on every scroll event and compared in the load-more
     * test.
     */
    private int totalItemCount, visibleItemCount, firstVisibleItem;
    /**
     * Set true in onPreExecute of a load-more request and false in its onPostExecute, so the
     * scroll listener cannot start a second page while one is still in flight.
     */
    private boolean loading = false; // True if we are still waiting for the last set of data to load.
    /**
     * Worked example: 30 items, 8 on screen, first visible at 17 gives 30 - 8 = 22 <= 17 + 5 = 22,
     * so the next page is requested.
     */
    private final int VISIBLE_THRESHOLD = 5; // The minimum amount of items to have below your current scroll position before loading more.

    private String username;
    private boolean showRemoveContact = true;

    private boolean resetValues = true;
    /**
     * Page size sent as "limit"; successive load-more requests use offsets 0, 15, 30 and so on.
     */
    private int limit = 15;
    /**
     * Reset to 0 by configureRemoteTimeline and by pull-to-refresh, and moved forward by limit
     * before each load-more request.
     */
    int offset;
    /**
     * Seconds since the epoch, set when the timeline is configured. For type "others" it is
     * replaced with the first row's timestamp after each non-empty response. It is only sent when
     * getMediaParams is called with addTimestamp true.
     */
    long timestamp;

    /**
     * When set, requests are limited to the current resort id; this takes priority over
     * allResorts.
     */
    private boolean specificResort = false;
    private boolean allResorts = false;

    /**
     * Chooses between the profile branch and the general timeline branch in
     * configureRemoteTimeline, and changes the title and menu rules.
     */
    private boolean isProfileView = false;
    /**
     * Worked out in onCreate by comparing the shown username with the logged-in one.
     */
    private boolean isOwnProfile = true;

    /**
     * Also decides whether the profile_settings menu is inflated and whether setFilter runs when
     * the view is rebuilt.
     */
    private boolean filterActive = false; //Used to control the filter icon

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Passed to the adapter for the header button. Together with a profile of another user, it
     * also makes onCreateOptionsMenu inflate the friend menu.
     */
    private boolean shouldRemoveAddContactButton = false;

    /**
     * One of "media", "tracks" or "" after setFilter, or whatever the "filter" argument held. Any
     * non-null value makes onCreate force type to "own".
     */
    String filter;

    /**
     * Values handled in this class are "own", "friends" and "others". "others" leaves out the
     * username parameter and stops the timestamp on first and refresh requests.
     */
    String type;

    String paramSubbarFilter;

    /**
     * Adapter position of the last clicked row. onReceiveResult removes that row after a deletion,
     * and the reuse path of onCreateView refreshes it.
     */
    int selectedPosition = 0;
    /**
     * Cleared for type "others", so the first load and pull-to-refresh then send no timestamp.
     */
    private boolean shouldSendTimestamp = true;

    /**
     * The fragment arguments. onCreate and onCreateView read them with no null check, so the
     * fragment must be created with arguments set.
     */
    private Bundle bundle;
    /**
     * When true, onCreateOptionsMenu adds nothing and does not call super.
     */
    private boolean hideMenu = false;


    /**
     * Set by the FiltersChanged event or by opening the filter screen. It makes the next
     * onCreateView inflate a fresh view instead of reusing the cached one.
     */
    private boolean filtersChanged = false;

    public Timeline() {
    }

    /**
     * The header's avatar tap opens the gallery-or-camera choice.
     */
    @Override
    public void onChangeAvatarClick() {
        showPhotoProfileDialog();
    }

    /**
     * Only asks for location updates through EventBus when fine location permission is already
     * granted; otherwise it does nothing extra.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity))
            EventBus.getDefault().post(new EventBusEvents.UpdateLocationUpdates(1, 30000, 30000, 102));
    }

    /**
     * Returns an instance with no arguments. Callers must call setArguments before the fragment is
     * created, because onCreate reads the bundle.
     */
    public static Timeline newInstance() {
        Timeline fragment = new Timeline();
        return fragment;
    }

    @Override
    public void onStart() {
        // Registering in onStart and unregistering in onStop keeps the @Subscribe handler active
        // only while the fragment is started. EventBus rejects a second register of the same
        // subscriber, so the two calls must stay paired.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // In profile mode the whole list is rebound on every resume, so the header shows changes
        // made on other screens.
        if (isProfileView) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Nav","Oncreate Timeline");
        // The Handler is built on the main thread during onCreate, so results from detail screens
        // arrive on the main thread.
        mReceiver = new DetachableResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        bundle = getArguments();
        // Missing boolean keys read as false, so a bundle without them gives a non-profile
        // timeline with no menu hiding.
        isProfileView = bundle.getBoolean("isProfileView");
        filter = bundle.getString("filter");
        type = bundle.getString("type");
        shouldRemoveAddContactButton = bundle.getBoolean("shouldRemoveAddContactButton");
        paramSubbarFilter = bundle.getString("subbar");
        checkConnectionQuality = true;

        //Control which resorts the activity list is limited to
        specificResort = bundle.getBoolean("specificResort", false);
        allResorts = bundle.getBoolean("allResorts", false);
        filterActive = bundle.getBoolean("filterActive");
        hideMenu = bundle.getBoolean("hideMenu");
        super.onCreate(savedInstanceState);
        // An explicit non-empty "username" argument is used; otherwise the logged-in username from
        // preferences, or "" when no one is logged in.
        String bUsername = bundle.getString("username");
        if (bUsername != null && !bUsername.isEmpty()) {
            username = bUsername;
        } else {
            username = SharedPreferencesHelper.getInstance(context).getString("username", "");

        }
        // Both sides come from the same preference when no username argument was given. For
        // example, a logged-out user with no argument compares "" with "" and counts as viewing
        // their own profile.
        if (username.equals(SharedPreferencesHelper.getInstance(context).getString("username", ""))) {
            isOwnProfile = true;
        } else {
            isOwnProfile = false;
        }

        // Any filter, even an empty one, forces type to "own" for the request parameters.
        if (filter != null) {
            type = "own";
        }

        if (type != null && type.equals("others")) {
            shouldSendTimestamp = false;
        }

        // NO_WRAP keeps the encoded value on one line so it can go into a request parameter; the
        // bytes use the platform default charset.
        base64Username = Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);

    }

    /**
     * Only sets the flag; the rebuild happens at the next onCreateView.
     */
    @Subscribe
    public void OnFiltersChanged(EventBusEvents.FiltersChanged event) {
        filtersChanged = true;
    }

    /**
     * When hideMenu is false: the options item is hidden except on your own profile, the friend
     * menu is added for another user's profile when shouldRemoveAddContactButton is set, the
     * options item is hidden for a "tracks" or "media" filter, and filterActive adds the filter
     * item and hides the options item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (!hideMenu) {
            if (!isProfileView || !isOwnProfile) {
                if (menu.findItem(R.id.timeline_options) != null) {
                    menu.findItem(R.id.timeline_options).setVisible(false);
                }
            }

            if (isProfileView && !isOwnProfile && shouldRemoveAddContactButton) {
                inflater.inflate(R.menu.friend_options, menu);

            }
            if (filter != null && (filter.equals("tracks") || filter.equals("media"))) {
                MenuItem trackItem = menu.findItem(R.id.timeline_options);
                if (trackItem != null)
                    trackItem.setVisible(false);
            }

            // The filter item comes from the profile_settings menu and is made visible explicitly,
            // since it is inflated here instead of being found in the existing menu.
            if (filterActive) {
                inflater.inflate(R.menu.profile_settings, menu);
                MenuItem trackItem = menu.findItem(R.id.timeline_filter);
                if (trackItem != null) {
                    trackItem.setVisible(true);
                }
                MenuItem trackItemDots = menu.findItem(R.id.timeline_options);
                if (trackItemDots != null) {
                    trackItemDots.setVisible(false);
                }
            }

            super.onCreateOptionsMenu(menu, inflater);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // filtersChanged is set before opening the filter screen, so returning to this fragment
        // rebuilds the view and, when filterActive, applies the new preferences through setFilter.
        if (item.getItemId() == R.id.timeline_filter) {
            filtersChanged = true;
            TimeLineFilter profileSettingsFilter = new TimeLineFilter();
            mainFM.beginTransaction().replace(R.id.main_container, profileSettingsFilter).addToBackStack(null).commit();
            return true;
        } else if (item.getItemId() == R.id.remove_contact) {
            deleteContact();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Confirms, then removes the contact shown in this profile. On success the profile header
     * switches to show the add button again and hides the map shortcut. The network call runs
     * on a background thread, and the header changes back on the main thread.
     */
    public void deleteContact() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Add the buttons
        builder.setMessage(username).setTitle(activity.getString(R.string.ff_SearchDeleteContact_Question)).setPositiveButton(R.string.ff_WC_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Credentials of the logged-in user authorize the removal of the profile's
                // username from their contacts.
                String usernameValue = SharedPreferencesHelper.getInstance(context).getString("username", "");
                String sessionidValue = SharedPreferencesHelper.getInstance(context).getString("sessionid", "");
                if (Utils.isInternetActive(context)) {
                    // The network call runs off the main thread, and the view changes are posted
                    // back with runOnUiThread.
                    new Thread(() -> {
                        boolean deleted = UtilsFandF.deleteContact(usernameValue, sessionidValue, username, context);
                        activity.runOnUiThread(() -> {
                            if (deleted && isFragmentActive) {
                                // The header row, which holds btnAddContact and showInMap, is
                                // only in the fragment view while it is on screen; the adapter
                                // binds it again from its flag later.
                                adapter.shouldRemoveAddContactButton = false;
                                Button addContactButton = (Button) view.findViewById(R.id.btnAddContact);
                                if (addContactButton != null) {
                                    addContactButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_addcontact, 0, 0, 0);
                                    addContactButton.setText(context.getString(R.string.LAB_ADD));
                                    addContactButton.setVisibility(View.VISIBLE);
                                }
                                ImageView showInMap = (ImageView) view.findViewById(R.id.showInMap);
                                if (showInMap != null) showInMap.setVisibility(View.GONE);
                                showRemoveContact = false;

                                // Asks the activity to rebuild the options menu, which calls
                                // onCreateOptionsMenu again.
                                activity.invalidateOptionsMenu();
                            }
                        });
                    }).start();
                } else {
                    // Offline: the user is told and no request is made.
                    Toast.makeText(context, context.getString(R.string.GUA_INTERNET_REQUIRED), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }

    /**
     * The positive button opens the gallery and the negative button opens the camera, both through
     * MainActivity. The hosting activity must be a MainActivity or the cast fails.
     */
    protected void showPhotoProfileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.LAB_PICTURE_FROM);
        builder.setPositiveButton(R.string.LAB_PHOTO_GALLERY, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((MainActivity) activity).askPermissionsAndOpenGallery();
                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton(R.string.LAB_CAMERA, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((MainActivity) activity).askPermissionsAndChangeProfilePicture();
                dialogInterface.cancel();
            }
        });

        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused unless there is none yet, filters changed, or the global
        // refresh-profile flag is set. A reused view keeps its rows and scroll position.
        if (view == null || filtersChanged || Globalvariables.isRefreshProfile()) {
            if (Globalvariables.isRefreshProfile()) {
                // The global flag is cleared so that only this one rebuild is forced.
                Globalvariables.setRefreshProfile(false);
            }
            view = inflater.inflate(R.layout.fragment_timeline, container, false);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

            timelineRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

            timelineRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(activity);
            timelineRecyclerView.setLayoutManager(mLayoutManager);
            // Both branches build the same adapter. Only profile mode registers this fragment for
            // header clicks, and the analytics screen name differs.
            if (isProfileView) {
                adapter = new TimelineAdapter(activity, mainFM, Globalvariables.getScreenWidth(), username, isProfileView, isOwnProfile, SharedPreferencesHelper.getInstance(context).getSP(), shouldRemoveAddContactButton);
                adapter.setTimelineAdapterClickListenerClickListener(this);
                sendScreenNameToAnalytics("Bratadex Profile - User Profile");
            } else {
                adapter = new TimelineAdapter(activity, mainFM, Globalvariables.getScreenWidth(), username, isProfileView, isOwnProfile, SharedPreferencesHelper.getInstance(context).getSP(), shouldRemoveAddContactButton);
                sendScreenNameToAnalytics("Tools - Timeline");
            }
            timelineRecyclerView.setAdapter(adapter);
            // setFilter runs only when filters are enabled for this screen and were changed, and
            // before configureRemoteTimeline, so the first request already carries the new filter.
            if (filterActive && filtersChanged) {
                setFilter();
                filtersChanged = false;
            }
            // Starts the network loading and connects the item click handler for the new adapter.
            configureRemoteTimeline();
        } else {
            // Reused view: refresh only the item whose track type was updated
            if (adapter != null && !Globalvariables.getTrackTypeSelectedUpdated().isEmpty()) {
                adapter.notifyItemChanged(selectedPosition);
                Globalvariables.setSelectedPositionTimeline(selectedPosition);
            }
        }
        // A "title" argument takes priority. Otherwise, an empty username on a profile gives a
        // branded title that depends on whether the legal_name resource equals "Bratadex".
        if (!bundle.getString("title", "").isEmpty()) {
            activity.setTitle(bundle.getString("title", ""));
        } else if (isProfileView) {
            if (username.isEmpty()) {
                if (!res.getString(R.string.legal_name).equals("Bratadex")) {
                    activity.setTitle(getString(R.string.LAB_BRATADEX_PROFILE) + " " + res.getString(R.string.app_name));
                } else {
                    activity.setTitle(getString(R.string.LAB_MYSKITUDE));
                }
            } else {
                activity.setTitle(username);
            }

        } else {
            activity.setTitle(getString(R.string.LAB_TITLE_TIMELINE));
        }

        return view;

    }

    @Override
    public void openViewOnMapContact() {

        Bundle extras = new Bundle();
        // A missing coordinate reads as 0, which is the signal to look the contact up in the local
        // contacts database.
        Double lat = getArguments().getDouble("userLat", 0);
        Double lon = getArguments().getDouble("userLon", 0);
        if (lat == 0) {
            ArrayList<ContactFF> contactsFF = DataBaseHelperBratadexFF.getInstance(context).getMyContacts(SharedPreferencesHelper.getInstance(context).getString("username", ""));
            boolean contactFound = false;
            // Stops at the first contact whose username matches. If none matches, 0 and 0 are
            // passed to the map.
            for (int i = 0; !contactFound && i < contactsFF.size(); i++) {
                if (contactsFF.get(i).getContactUsername().equals(username)) {
                    lat = (contactsFF.get(i).getLat());
                    lon = (contactsFF.get(i).getLon());
                    contactFound = true;
                }
            }
        }
        // The map fragment receives the centre point and the username to centre on, with contacts
        // shown.
        extras.putDouble("lat", lat);
        extras.putDouble("lon", lon);
        extras.putString("screenName", "Bratadex Profile - Contact Detail");
        extras.putString("usernameCenterMap", username);
        extras.putBoolean("showContacts", true);
        ResortMap mMapFullScreenFragment = new ResortMap();
        mMapFullScreenFragment.setArguments(extras);

        FragmentTransaction ft = mainFM.beginTransaction();

        ft.replace(R.id.main_container, mMapFullScreenFragment, "fragmentMapDetail");
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Turns the two preference switches into one filter value. For example, media on and tracks
     * off gives "media", while both on or both off gives "", so all activity is requested.
     */
    private void setFilter() {
        boolean mediaFilter = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("media", false);
        boolean trackFilter = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("tracks", false);
        if (mediaFilter && !trackFilter) {
            filter = "media";
        } else if (!mediaFilter && trackFilter) {
            filter = "tracks";
        } else {
            filter = "";
        }
    }

    /**
     * Rebinds row 0, the profile header, one second later. The Handler attaches to the calling
     * thread's looper, so this must be called from a thread with a looper, normally the main
     * thread.
     */
    public void actualitzarAvatar() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyItemChanged(0);
                }


            }
        }, 1000);
    }

    String base64Username;

    /**
     * Builds the GET parameters for the timeline activity endpoint from the current mode fields,
     * with paging taken from limit and offset.
     */
    public HashMap<String, String> getMediaParams(boolean addTimestamp) {
        HashMap<String, String> paramsMedia = new HashMap<>();

        // Even an empty filter is sent.
        if (filter != null) {
            paramsMedia.put("filter", filter);
        }

        // type is put even when it is null. The username is added only for a non-null type other
        // than "others".
        paramsMedia.put("type", type);

        if (type != null && !type.equals("others")) {
            paramsMedia.put("username", base64Username);
        }
        paramsMedia.put("lang", Utils.getLang(activity));
        paramsMedia.put("timeofyear", SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter"));
        paramsMedia.put("limit", String.valueOf(limit));
        paramsMedia.put("offset", String.valueOf(offset));

        // A single current resort id when specificResort is set. Otherwise the id list is sent
        // only when allResorts is set, the isMultiStation string resource parses as true, and the
        // list is not empty.
        if (specificResort) {
            paramsMedia.put("resorts", String.valueOf(Globalvariables.getIdResort()));
        } else if (allResorts && Boolean.parseBoolean(getString(R.string.isMultiStation)) && Globalvariables.getIdResortsArray().length() > 0) {
            paramsMedia.put("resorts", Globalvariables.getIdResortsArray());
        }

        // Load-more calls always pass true here; first and refresh calls pass shouldSendTimestamp.
        if (addTimestamp) paramsMedia.put("timestamp", String.valueOf(timestamp));

        // The logged-in user is sent Base64-encoded and only when someone is logged in, next to
        // the package name as app_id and a fixed "v" of "3".
        String loggedUsername = SharedPreferencesHelper.getInstance(context).getString("username", "");
        if (!loggedUsername.isEmpty()) {
            paramsMedia.put("userlogged", Base64.encodeToString(loggedUsername.getBytes(), Base64.NO_WRAP));
        }
        String packageString = activity.getPackageName();
        paramsMedia.put("app_id", String.valueOf(Base64.encodeToString(packageString.getBytes(), Base64.NO_WRAP)));
        paramsMedia.put("v", "3");


        return paramsMedia;
    }

    /**
     * POST body for the profile statistics request. It always carries the encoded profile
     * username, plus the logged-in user when there is one, and the package name as app_id. There
     * are no paging or filter values.
     */
    public ContentValues getProfileParams() {
        String packageString = activity.getPackageName();
        String base64PackageString = Base64.encodeToString(packageString.getBytes(), Base64.NO_WRAP);

        ContentValues profileParams = new ContentValues();
        profileParams.put("username", base64Username);
        String loggedUsername = SharedPreferencesHelper.getInstance(context).getString("username", "");
        if (!loggedUsername.isEmpty()) {
            profileParams.put("userlogged", Base64.encodeToString(loggedUsername.getBytes(), Base64.NO_WRAP));
        }
        profileParams.put("app_id", String.valueOf(base64PackageString));
        return profileParams;
    }

    /**
     * The last profile request started by configureRemoteTimeline.
     */
    ProfileRequestAsyncTask profileRequestAsyncTask;

    public void configureRemoteTimeline() {

        // Paging restarts from the first page, and the reference timestamp becomes the current
        // time in seconds.
        offset = 0;
        timestamp = System.currentTimeMillis() / 1000;
        if (isProfileView) {
            // Profile mode always asks for the user's own activity.
            type = "own";
            // showMedia is true, so the first media page is requested only after the profile
            // header has arrived.
            profileRequestAsyncTask = new ProfileRequestAsyncTask("https://data.timeline-host.example/timeline/profile_statistics.php", false, true);
            profileRequestAsyncTask.execute(getProfileParams());

            if (isOwnProfile) {

                // Pull-to-refresh on your own profile replaces this fragment with a new Timeline
                // whose only argument is isProfileView. The new one therefore falls back to the
                // logged-in user, and the transaction is not added to the back stack.
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        FragmentTransaction xFragmentTransaction = getFragmentManager().beginTransaction();
                        Bundle extras = new Bundle();
                        extras.putBoolean("isProfileView", true);
                        Timeline fragment = new Timeline();
                        fragment.setArguments(extras);
                        xFragmentTransaction.replace(R.id.main_container, fragment, "fragmentTimelineProfile");
                        xFragmentTransaction.commit();
                    }
                });
            }
            timelineRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    totalItemCount = mLayoutManager.getItemCount();
                    visibleItemCount = mLayoutManager.getChildCount();
                    firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // While a page is loading, previousTotal follows the growing item count.
                    if (loading && totalItemCount > previousTotal) {
                        previousTotal = totalItemCount;
                    }
                    // Needs more than one row; in profile mode the header takes row 0, so at least
                    // one activity row must exist before paging starts.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + VISIBLE_THRESHOLD) && adapter.getItemCount() > 1) {
                        // offset is advanced before the request is built, so getMediaParams
                        // already carries the next page.
                        offset += limit;
                        makeMediaRequestWithUrl("https://data.timeline-host.example/timeline/timelineActivity.php", getMediaParams(true), false, false, true);
                    }
                }
            });

        } else {
            // First timeline load: clears the list and shows the central progress bar instead of a
            // spinner row.
            makeMediaRequestWithUrl("https://data.timeline-host.example/timeline/timelineActivity.php", getMediaParams(shouldSendTimestamp), true, true, false);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Refresh restarts at offset 0 but leaves timestamp as it is. For type
                            // "others" no timestamp is sent here, because shouldSendTimestamp is
                            // false.
                            if (Utils.isInternetActive(activity)) {
                                offset = 0;
                                makeMediaRequestWithUrl("https://data.timeline-host.example/timeline/timelineActivity.php", getMediaParams(shouldSendTimestamp), true, false, false);
                            } else {
                                Toast.makeText(activity, R.string.GUA_INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
            timelineRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    totalItemCount = mLayoutManager.getItemCount();
                    visibleItemCount = mLayoutManager.getChildCount();
                    firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading && totalItemCount > previousTotal) {
                        previousTotal = totalItemCount;
                    }
                    // Same load-more rule as in profile mode: with 15 rows, 7 visible and the
                    // first visible at 4, 15 - 7 = 8 <= 4 + 5 = 9, so offset becomes 15 and the
                    // next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + VISIBLE_THRESHOLD) && adapter.getItemCount() > 1) {
                        offset += limit;
                        makeMediaRequestWithUrl("https://data.timeline-host.example/timeline/timelineActivity.php", getMediaParams(true), false, false, true);
                    }
                }
            });

        }


        // The click records the adapter position first, so that a later deletion result removes
        // the right row.
        TimelineAdapter.OnItemClickListener onItemClickListener = new TimelineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                TimelineItem item = adapter.getItemAtPosition(position);
                selectedPosition = position;
                openDetail(item, v);
            }
        };
        adapter.setOnItemClickListener(onItemClickListener);

    }

    /**
     * isPullToRefresh empties the list before adding the response, showProfressIndicator toggles
     * the full-screen progress bar, and loadMoreProgress adds and then removes a spinner row at
     * the end of the list and drives the loading flag.
     */
    public void makeMediaRequestWithUrl(final String url, final HashMap<String, String> params, final boolean isPullToRefresh, final boolean showProfressIndicator, final boolean loadMoreProgress) {
        AsyncTask<Integer, Integer, JSONObject> mediaRequest = new AsyncTask<Integer, Integer, JSONObject>() {

            @Override
            protected void onPreExecute() {
                // Nothing is shown when the adapter or view is missing. In that case loading also
                // stays false, so scrolling can trigger again.
                if (adapter != null && view != null) {
                    if (showProfressIndicator) {
                        view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    }
                    if (loadMoreProgress) {
                        loading = true;
                        // A null item is appended as the spinner footer. onPostExecute removes the
                        // last row to take it away again.
                        adapter.addItem(null);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(Integer... param) {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // When offline no request is made, and the null result is handled like a response
                // with no content.
                if (Utils.isInternetActive(activity)) {
                    JSONObject response = HTTPFunctions.makeGetUrlRequestJsonObject(url, params, context, true);
                    return response;
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                Log.i("HTTPFunctions", "response: " + response);
                if (adapter != null && view != null) {
                    // The list is cleared on the main thread when the result arrives, so old rows
                    // stay visible during the request.
                    if (isPullToRefresh) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }

                    if (loadMoreProgress) {
                        // This assumes the spinner row is still the last one; it removes whatever
                        // row is last.
                        adapter.removeItem(adapter.getItemCount() - 1);
                        loading = false;
                    }

                    JSONArray content = null;
                    try {

                        // getJSONArray throws when the "content" key is missing or not an array,
                        // which jumps to the catch. No rows are added then, but the later
                        // empty-state handling still runs.
                        if (response != null && response.getJSONArray("content") != null) {
                            content = response.getJSONArray("content");
                        }

                        if (content != null) {
                            for (int i = 0; i < content.length(); i++) {
                                JSONObject timeline = content.getJSONObject(i);
                                TimelineItem item = new TimelineItem();
                                // username, avatar, url_thumbnail and type are required. A missing
                                // one throws, ends the loop, and keeps the rows already added from
                                // this page.
                                item.setUserName(timeline.getString("username"));
                                item.setUserImageUrlOrPath(timeline.getString("avatar"));
                                item.setActivityThumbnail(timeline.getString("url_thumbnail"));
                                item.setType(timeline.getString("type"));
                                // Missing coordinates default to 1, not 0.
                                item.setLat(timeline.optDouble("lat", 1));
                                item.setLon(timeline.optDouble("lon", 1));
                                item.setTimestamp(timeline.optInt("timestamp", 0));
                                item.setResort_id(timeline.optInt("id_resort", 0));
                                item.setShareUrl(timeline.optString("share_url", ""));
                                item.setPrivacy(timeline.optInt("privacity"));
                                item.setResortName(timeline.optString("resort_name", ""));
                                item.setCity(timeline.optString("city", ""));
                                item.setCountry(timeline.optString("country", ""));
                                item.setValid(timeline.optBoolean("valid", true));
                                // Tracks take their id from "track_id" and their KML URL from
                                // "kml_track"; every other type takes its id from "photo_id".
                                if (item.getType().equals("track")) {
                                    item.setId(timeline.optInt("track_id", 0));
                                    item.setKmlUrl(timeline.optString("kml_track", ""));
                                } else {
                                    item.setId(timeline.optInt("photo_id", 0));
                                }
                                // Text fields are blanked first and then filled from the JSON
                                // below. optString returns an empty string for a missing key, so
                                // those setters always run and write "" when a key is absent.
                                item.setClimb("");
                                item.setDistance("");
                                item.setDrop("");
                                item.setTrackType("");
                                item.setActivityName("");
                                item.setLayout("");
                                item.setTime("");
                                item.setResortName("");
                                item.setPhotoUrl("");
                                if (timeline.optString("url_photo") != null) {
                                    item.setPhotoUrl(timeline.optString("url_photo"));
                                }


                                if (timeline.optString("resort_name") != null) {
                                    item.setResortName(timeline.optString("resort_name"));


                                }
                                if (timeline.optString("date") != null) {
                                    item.setDate(timeline.optString("date"));

                                }
                                if (timeline.optString("time") != null) {
                                    item.setTime(timeline.optString("time"));

                                }
                                if (timeline.optString("layout") != null) {
                                    item.setLayout(timeline.optString("layout"));

                                }
                                // track_name is copied alongside track_type. Both become "" when
                                // the keys are missing.
                                if (timeline.optString("track_type") != null) {
                                    item.setTrackType(timeline.optString("track_type"));
                                    if (timeline.optString("track_name") != null) {
                                        item.setActivityName(timeline.optString("track_name"));

                                    }
                                }


                                // Only the first three statistics entries are examined. For
                                // example, if "descend" is the fourth entry, the drop stays "".
                                if (timeline.optJSONArray("statistics") != null) {
                                    item.setLayoutVisivility(View.VISIBLE);
                                    JSONArray statitics = timeline.getJSONArray("statistics");
                                    for (int j = 0; j < statitics.length() && j < 3; j++) {
                                        JSONObject oStatistic = statitics.getJSONObject(j);
                                        if (oStatistic.getString(("key")).equals("distance")) {
                                            item.setDistance(oStatistic.getString("value"));
                                        }
                                        if (oStatistic.getString(("key")).equals("ascent")) {
                                            item.setClimb(oStatistic.getString("value"));
                                        }
                                        if (oStatistic.getString(("key")).equals("mean_speed")) {
                                            item.setMeanSpeed(oStatistic.getString("value"));
                                        }
                                        if (oStatistic.getString(("key")).equals("descend")) {
                                            item.setDrop(String.valueOf(oStatistic.getString("value")));
                                        }
                                    }
                                } else {
                                    item.setLayoutVisivility(View.GONE);
                                }

                                adapter.addItem(item);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (showProfressIndicator) {
                        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }

                    // One full notify after the whole page was added, instead of one per row.
                    adapter.notifyDataSetChanged();

                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    TextView contentEmptyMessage = (TextView) view.findViewById(R.id.empty_subtitle);
                    Log.i("HTTPFunctions", "adapter count: " + adapter.getItemCount());
                    // In profile mode the header row counts, so this empty state only appears in
                    // timeline mode or when the header is missing.
                    if (adapter.getItemCount() < 1) {

                        view.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
                        if (Utils.isInternetActive(activity)) {
                            // With a "media" or "tracks" filter, only types "friends" and "own"
                            // get a message. Without a filter, any type other than those two gets
                            // the generic "other activity" text.
                            if (filter != null && !filter.isEmpty()) {
                                if (filter.equals("media")) {
                                    if (type.equals("friends")) {
                                        contentEmptyMessage.setText(R.string.LAB_PLACEHOLDER_NO_CLOUD_FOTOS_OTHERS);
                                    } else if (type.equals("own")) {
                                        contentEmptyMessage.setText(R.string.LAB_PLACEHOLDER_NO_CLOUD_FOTOS);
                                    }
                                } else if (filter.equals("tracks")) {
                                    if (type.equals("friends")) {
                                        contentEmptyMessage.setText(R.string.LAB_PLACEHOLDER_NO_CLOUD_TRACKS_OTHERS);
                                    } else if (type.equals("own")) {
                                        contentEmptyMessage.setText(R.string.LAB_PLACEHOLDER_NO_CLOUD_TRACKS);
                                    }

                                }
                            } else {
                                if (type.equals("friends")) {
                                    contentEmptyMessage.setText(R.string.LAB_PLACEHOLDER_NO_CONTACTS_ACTIVITY);
                                } else if (type.equals("own")) {
                                    contentEmptyMessage.setText(R.string.LAB_PLACEHOLDER_NO_OWN_ACTIVITY);
                                } else {
                                    contentEmptyMessage.setText(R.string.LAB_PLACEHOLDER_NO_OTHER_ACTIVITY);
                                }
                            }
                            contentEmptyMessage.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf"));
                            contentEmptyMessage.setVisibility(View.VISIBLE);

                        } else {
                            contentEmptyMessage.setText(R.string.GUA_INTERNET_NOT_AVAILABLE);
                        }
                        // The empty-state background is set here and cleared again in the else
                        // branch once rows exist.
                        view.findViewById(R.id.content_frame).setBackgroundResource(R.drawable.background_emptystate_activitat);
                    } else {
                        // The newest item's timestamp is used as reference for later requests
                        if (type != null && type.equals("others")) {
                            timestamp = adapter.getItemAtPosition(0).getTimestamp();
                        }
                        view.findViewById(R.id.empty_message).setVisibility(View.GONE);
                        contentEmptyMessage.setText("");
                        view.findViewById(R.id.content_frame).setBackgroundResource(0);
                    }

                }
            }

        };

        mediaRequest.execute();
    }

    /**
     * Opens the avatar full screen and passes the receiver with result code 17, the same code that
     * onReceiveResult handles for deletions.
     */
    @Override
    public void openProfilePhoto(String profilePhotoUrl, int id, String username) {

        Bundle extras = new Bundle();
        extras.putString("imageUrl", profilePhotoUrl);
        extras.putString("thumb", profilePhotoUrl);
        extras.putString("username", username);
        extras.putInt("id", id);
        extras.putBoolean("isContentLocal", false);
        extras.putBoolean("shouldLoadImageFromUrl", true);

        FullScreenFragment mFullScreenFragment = new FullScreenFragment();
        FragmentTransaction ft = mainFM.beginTransaction();
        extras.putParcelable("receiver", mReceiver);
        extras.putInt("ResultCode", 17);
        mFullScreenFragment.setArguments(extras);

        ft.replace(R.id.main_container, mFullScreenFragment, "profilePhoto");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Photos open full screen, loaded from their URL, with local path, location and date. Every
     * other type opens the track detail screen, which needs a connection.
     */
    public void openDetail(final TimelineItem item, View viewItem) {

        String localPath;
        if (item.getType().equals("photo")) {
            Bundle extras = new Bundle();
            extras.putString("imageUrl", item.getPhotoUrl());
            extras.putString("shareUrl", item.getShareUrl());
            extras.putDouble("lat", item.getLat());
            extras.putDouble("lon", item.getLon());
            extras.putString("thumb", item.getActivityThumbnail());
            extras.putBoolean("shouldLoadImageFromUrl", true);
            // The local image path is preferred; without a local Uri the thumbnail URL goes in as
            // imagePath.
            if (item.getImageUri() != null) {
                localPath = item.getImageUri().getPath();
                extras.putString("imagePath", localPath);
            } else {
                localPath = item.getActivityThumbnail();
                extras.putString("imagePath", localPath);
            }

            extras.putString("username", item.getUserName());
            extras.putInt("id", item.getId());
            extras.putBoolean("isContentLocal", false);
            extras.putString("context", "timeline");
            String resortName = item.getResortName();
            String locality = item.getCity();
            // The resort name is preferred over the city. Empty values and the literal text "null"
            // are skipped, and "location" is left out when both fail.
            if (resortName != null && !resortName.equals("null") && !resortName.isEmpty()) {
                extras.putString("location", resortName);
            } else if (locality != null && !locality.equals("null") && !locality.isEmpty()) {
                extras.putString("location", locality);
            }

            extras.putString("date", DateAndTimeHelper.getDateTimeline(item.getTimestamp(), activity));


            FullScreenFragment mFullScreenFragment = new FullScreenFragment();
            FragmentTransaction ft = mainFM.beginTransaction();
            ImageView mImageView = null;

            // The bitmap currently shown in the row thumbnail goes into the extras. For a
            // TransitionDrawable only layer 1 is used. When no BitmapDrawable is found, a null
            // bitmap is still put.
            if (viewItem != null) {
                mImageView = (ImageView) viewItem.findViewById(R.id.thumbnail);
                Bitmap bitmap = null;
                if (mImageView.getDrawable() instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
                } else if (mImageView.getDrawable() instanceof TransitionDrawable) {
                    if (((TransitionDrawable) mImageView.getDrawable()).getDrawable(1) instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) ((TransitionDrawable) mImageView.getDrawable()).getDrawable(1)).getBitmap();
                    }
                } else if (mImageView.getDrawable() instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
                } else if (mImageView.getDrawable() instanceof Drawable && mImageView.getDrawable().getCurrent() instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) mImageView.getDrawable().getCurrent()).getBitmap();
                }

                extras.putParcelable("IMAGE", bitmap);
            }

            // Result code 17 sends the deletion result back to onReceiveResult.
            extras.putParcelable("receiver", mReceiver);
            extras.putInt("ResultCode", 17);
            mFullScreenFragment.setArguments(extras);

            ft.replace(R.id.main_container, mFullScreenFragment, "fullScreenFragment");
            ft.addToBackStack(null);
            ft.commit();
        } else {
            if (Utils.isInternetActive(activity)) {
                Bundle extras = new Bundle();
                boolean isProcessed = false;
                // A track counts as processed only when it has a non-empty share URL.
                if (item.getShareUrl() != null && !item.getShareUrl().isEmpty()) {
                    isProcessed = true;
                }
                extras.putBoolean("trackProcessed", isProcessed);
                extras.putString("track_id", String.valueOf(item.getId()));
                extras.putInt("resort_id", item.getResort_id());
                extras.putParcelable("receiver", mReceiver);
                // A local variable compares the item's owner with the logged-in user; it does not
                // use the fragment's isOwnProfile field.
                boolean isOwnProfile = item.getUserName().equals(SharedPreferencesHelper.getInstance(context).getString("username", ""));
                extras.putBoolean("isOwnProfile", isOwnProfile);
                extras.putInt("ResultCode", 17);
                GetTrackFromServer mTrackFragment = new GetTrackFromServer();
                mTrackFragment.setArguments(extras);

                FragmentTransaction ft = mainFM.beginTransaction();

                ft.replace(R.id.main_container, mTrackFragment, "fragmentTrackDetail");
                ft.addToBackStack(null);
                ft.commit();
            } else {
                Toast.makeText(activity, R.string.GUA_INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void openProfileSettings() {
        ProfileSettingsFilter profileSettingsFilter = new ProfileSettingsFilter();
        mainFM.beginTransaction().replace(R.id.main_container, profileSettingsFilter, "fragmentProfileSettingsFilter").addToBackStack(null).commit();
    }

    /**
     * Only code 17 with Result "OK" and a non-null type is acted on. A "track" type shows the
     * track-deleted message, any other type the photo-deleted message, and the row at
     * selectedPosition is removed.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle extras) {
        String result;
        result = extras.getString("Result");
        String type = extras.getString("type");
        switch (resultCode) {
            case 17:

                if (result != null && result.equals("OK") && type != null) {
                    if(type.equals("track")) {
                        Toast.makeText(activity, R.string.LAB_DELETED_TRACK, Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(activity, R.string.LAB_DELETED_PHOTO, Toast.LENGTH_SHORT).show();
                    }
                    adapter.removeItem(selectedPosition);
                    adapter.notifyDataSetChanged();
                }

                break;
            default:

                break;
        }
    }

    /**
     * Runs the add-contact POST in the background and shows one of three dialogs depending on the
     * returned string.
     */
    @Override
    public void addContact(final String usernameToAdd) {
        AsyncTask<Integer, Integer, String> addContact = new AsyncTask<Integer, Integer, String>() {

            @Override
            protected String doInBackground(Integer... param) {
                if (Utils.isInternetActive(context)) {
                    String usernameValue = SharedPreferencesHelper.getInstance(context).getString("username", "");
                    String sessionidValue = SharedPreferencesHelper.getInstance(context).getString("sessionid", "");
                    ContentValues params = new ContentValues();
                    params.put("username", usernameValue);
                    params.put("sessionid", sessionidValue);
                    params.put("unamecontact", usernameToAdd);

                    JSONObject response = HTTPFunctions.makePostUrlRequestJsonObject("https://data.timeline-host.example/ff/addContact.php?", params, activity, false);
                    String result = "";
                    String message = "";
                    // The result is "success" on success, the server's message on a refusal,
                    // "error" for no response or bad JSON, and the internet-required text when
                    // offline.
                    if (response != null) {
                        try {
                            result = response.getString("result");
                            message = response.getString("message");
                            boolean success = result.equals("success");
                            if (success) {
                                return result;
                            } else {
                                return message;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return "error";
                        }

                    } else {
                        return "error";
                    }
                } else {
                    return context.getString(R.string.GUA_INTERNET_REQUIRED);
                }
            }

            @Override
            protected void onPostExecute(String message) {
                // Dialogs are only shown when isFragmentActive is set at the time the result
                // arrives.
                if (isFragmentActive) {
                    if (message != null && message.equals("success")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Add the buttons
                        builder.setMessage(getString(R.string.FFSU_RESPONSEADDCONTACTMESSAGE_OK)).setTitle(getString(R.string.ALERT_OK)).setPositiveButton(R.string.FFSU_ALERTOKBUTTON, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();
                    } else if (message != null && message.equals("alredycontacts")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Add the buttons
                        builder.setMessage(getString(R.string.FFSU_ALERTRESPONSEALREADYCONTACTS)).setTitle(getString(R.string.ALERT_ERR)).setPositiveButton(R.string.FFSU_ALERTOKBUTTON, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Add the buttons
                        builder.setMessage(message).setTitle(getString(R.string.ALERT_ERR)).setPositiveButton(R.string.FFSU_ALERTOKBUTTON, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        // Create the AlertDialog
                        builder.show();
                    }
                }

            }

        };
        addContact.execute();
    }

    public void goToFirstPosition() {
        if (timelineRecyclerView != null) {
            // Jumps straight to the top when more than 50 items had been loaded; shorter lists
            // scroll smoothly.
            if (previousTotal > 50) {
                timelineRecyclerView.scrollToPosition(0);
            } else {
                timelineRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Shows a placeholder profile header at row 0 while the statistics request runs, replaces it
     * with the real header, then optionally starts the first media page.
     */
    class ProfileRequestAsyncTask extends AsyncTask<ContentValues, Integer, JSONObject> {
        String url;
        boolean isPullToRefresh;
        boolean showMedia;

        public ProfileRequestAsyncTask(String url, boolean isPullToRefresh, boolean showMedia) {
            this.url = url;
            this.isPullToRefresh = isPullToRefresh;
            this.showMedia = showMedia;
        }

        @Override
        protected void onPreExecute() {
            TimelineItem item = new TimelineItem();
            item.setProfileInfo(null);
            item.setWithoutInfo(true);
            // The placeholder has no profile info and is flagged as without info, so the adapter
            // can draw an empty header right away.
            adapter.addItemAtPosition(item, 0);
            adapter.notifyDataSetChanged();

        }

        @Override
        protected JSONObject doInBackground(ContentValues... param) {
            JSONObject response = null;
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // Unlike the media request, there is no connectivity check before this POST.
            response = HTTPFunctions.makePostUrlRequestJsonObject(url, param[0], activity, true);
            return response;

        }

        @Override
        protected void onPostExecute(JSONObject response) {
            if (adapter != null) {
                if (isPullToRefresh) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                TimelineItem item = new TimelineItem();
                item.setProfileInfo(response);
                // The placeholder at row 0 is replaced by a header holding the response, even when
                // the response is null.
                adapter.removeItem(0);
                adapter.addItemAtPosition(item, 0);
                adapter.notifyDataSetChanged();
                if (showMedia && Utils.isInternetActive(activity)) {
                    // Uses loadMoreProgress so the spinner row appears under the header without
                    // clearing it. The offline check here means no first page is requested when
                    // there is no connection.
                    makeMediaRequestWithUrl("https://data.timeline-host.example/timeline/timelineActivity.php", getMediaParams(shouldSendTimestamp), false, false, true);
                }

            }

        }
    }

    @Override
    @Nullable
    public View getView() {
        // Returns the cached view field, which is kept across onCreateView calls, and not the
        // framework's own stored view.
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
