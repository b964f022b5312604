/*
 * Builds a track's photo gallery as a vertical list and opens a tapped photo full screen. onCreate
 * reads the track arguments and the shared global JSON object. It then fills arrayPhotos first
 * with the user's not-yet-synchronised local geophotos and, when the device is online, with
 * positioned photos from the object's "photos" array. onCreateView runs after that, inflates the
 * layout once and hands the same arrayPhotos list to a TrackGalleryAdapter, so the order built in
 * onCreate is the display order. A row tap looks the item up through the adapter and passes its
 * fields to a FullScreenFragment that replaces the main container.
 */
package com.syrivan.skitudelibrary.TrackDetail.Gallery;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Images.FullScreenFragment;
import com.syrivan.skitudelibrary.ItemClickSupport;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackGallery extends BratadexFragment {

    private int idResortTrack;
    private String username;
    private String track_id;
    private String trackResortId;

    /**
     * Root view kept across onCreateView calls, so the layout, click listener and adapter are
     * built only once per fragment instance.
     */
    private View view;

    private RecyclerView recyclerViewGallery;
    /**
     * Photo entries from the global object's "photos" key; stays null when the arguments, the
     * object or that key are missing, and then getNewPhotoList skips the server step.
     */
    private JSONArray photos;
    TrackGalleryAdapter adapter;
    /**
     * Backing list shared by reference with the adapter, so the items appended here are the ones
     * the RecyclerView shows.
     */
    ArrayList<TimelineItem> arrayPhotos;

    JSONObject object = null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenNameToAnalytics("");

        Bundle args = getArguments();

        // Without arguments no track data is read, photos stays null and only local photos are
        // listed.
        if (  args != null ) {
            track_id = args.getString("track_id");
            idResortTrack = args.getInt("resort_id",0);
            try {
                object = Globalvariables.getObject();
                if ( object != null )
                    if ( object.has("photos") )
                        photos = object.getJSONArray("photos");
                // Any exception in this block is only printed and leaves username unset, and that
                // value then goes into the local photo query.
                username = object.optString("username","");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The list is created and filled here, before onCreateView builds the adapter around it.
        arrayPhotos = new ArrayList<>();
        getNewPhotoList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = 0;
        // On a later call, for example when the fragment returns from the back stack, the cached
        // view and adapter are returned unchanged.
        if ( view == null) {
            layout = R.layout.recycler_photos_detail_track;
            view = inflater.inflate(layout, container, false);
            recyclerViewGallery = (RecyclerView) view.findViewById(R.id.recycler_photos_detail_track);

            ItemClickSupport.addTo( recyclerViewGallery ).setOnItemClickListener(
                    new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            // The click position indexes the same list the adapter draws from.
                            TimelineItem timelineItem = adapter.getItemAtPosition(position);
                            openDetail(timelineItem,v);

                        }
                    }
            );


            LinearLayoutManager llm = new LinearLayoutManager(activity);
            // set the layout manager
            recyclerViewGallery.setLayoutManager(llm);
            adapter = new TrackGalleryAdapter(activity, arrayPhotos);
            recyclerViewGallery.setAdapter(adapter);


        }
        return view;
    }



    public void openDetail(TimelineItem timelineItem, View v) {

        Bundle mBundle = new Bundle();
        mBundle.putString("imageUrl", timelineItem.getPhotoUrl());
        mBundle.putString("shareUrl", timelineItem.getShareUrl());
        mBundle.putDouble("lat", timelineItem.getLat());
        mBundle.putDouble("lon", timelineItem.getLon());
        mBundle.putString("thumb", timelineItem.getActivityThumbnail());
        mBundle.putBoolean("shouldLoadImageFromUrl", true);
        // Local items pass their file path, while server items fall back to the thumbnail URL as
        // imagePath.
        if(timelineItem.getImageUri()!=null) mBundle.putString("imagePath", timelineItem.getImageUri().getPath());
        else mBundle.putString("imagePath",timelineItem.getActivityThumbnail());
        mBundle.putString("username", timelineItem.getUserName());

        mBundle.putInt("id", timelineItem.getId());
        mBundle.putBoolean("isContentLocal", false);
        mBundle.putString("context", "timeline");
        String resortName = timelineItem.getResortName();
        String stringcity = timelineItem.getCity();
        // Resort name wins over city, and the literal text "null" counts as missing: resortName
        // "null" with city "Val" gives location "Val", and if both are unusable no location key is
        // set.
        if (resortName != null && !resortName.equals("null") && !resortName.isEmpty())
            mBundle.putString("location", resortName);
        else if (stringcity != null && !stringcity.equals("null") && !stringcity.isEmpty())
            mBundle.putString("location", stringcity);

        mBundle.putString("date", timelineItem.getDate());

        FullScreenFragment fullscreenFragment = new FullScreenFragment();
        FragmentTransaction transactionroot = mainFM.beginTransaction();
        mBundle.putParcelable("receiver", mReceiver);
        mBundle.putInt("ResultCode",17);

        // The replace is added to the back stack, so pressing Back returns from the full-screen
        // image to this gallery.
        fullscreenFragment.setArguments(mBundle);

        // Replacing the main content with the full screen image
        transactionroot.replace(R.id.main_container, fullscreenFragment, "fullScreen");

        //Adding the fragment to the backstack
        transactionroot.addToBackStack(null);

        //Fragment changing
        transactionroot.commit();

    }

    public void getNewPhotoList() {
        // Local photos are added first so unsynchronised ones lead the list; server photos follow
        // only when online and the array exists.
        getLocalPhotos();
        if (Utils.isInternetActive(activity) && photos != null) {
            getServerPhotos(photos);
        }
    }

    public void getLocalPhotos() {
        DataBaseHelperBratadexGeophotos myDbHelper = DataBaseHelperBratadexGeophotos.getInstance(activity);
            // Pending geophotos come from the database helper, keyed by the current username.
            ArrayList geophotosNotSynchro = myDbHelper.getNotSynchroGeophotos(username);
            if (geophotosNotSynchro.size() >= 1) {
                for (int j = 0; j < geophotosNotSynchro.size(); j++ ) {
                    ((ArrayList) arrayPhotos).add(geophotosNotSynchro.get(j));
                }
            }
    }

    public void getServerPhotos(JSONArray response) {
        Double lat, lon;
        TimelineItem timelineItemtmp;
        if (response != null) {
            try{
                // A JSONException, for example from an entry without "url_thumbnail", ends the
                // loop, and entries added before it stay in the list.
                for (int i = 0; i < response.length(); i++) {
                    timelineItemtmp = new TimelineItem();
                    JSONObject entryobject = response.getJSONObject(i);
                    // Missing coordinates default to 0.0; because the check below uses OR, an
                    // entry with lat 42.5 and lon 0.0 is skipped too, while lat 42.5 and lon 1.5
                    // is kept.
                    lat = entryobject.optDouble("lat", 0.0);
                    lon = entryobject.optDouble("lon", 0.0);
                    // photos without a position are skipped
                    if(lat == 0 || lon == 0)continue;

                    timelineItemtmp.setActivityThumbnail(entryobject.getString("url_thumbnail"));
                    timelineItemtmp.setLat(lat);
                    timelineItemtmp.setLon(lon);

                    timelineItemtmp.setResort_id(entryobject.optInt("id_resort", 0));
                    timelineItemtmp.setShareUrl(entryobject.optString("share_url", ""));
                    // resort_name is set here with a "" default and set again below from the same
                    // key.
                    timelineItemtmp.setResortName(entryobject.optString("resort_name", ""));
                    timelineItemtmp.setId(entryobject.optInt("photo_id", 0));
                    if (entryobject.optString("url_photo") != null)
                        timelineItemtmp.setPhotoUrl(entryobject.optString("url_photo"));
                    if (entryobject.optString("resort_name") != null)
                        timelineItemtmp.setResortName(entryobject.optString("resort_name"));
                    if (entryobject.optString("datetime") != null) timelineItemtmp.setDate(entryobject.optString("datetime"));
                    if (entryobject.optString("time") != null) timelineItemtmp.setTime(entryobject.optString("time"));

                    if (entryobject.optString("layout") != null)
                        timelineItemtmp.setLayout(entryobject.optString("layout"));

                    // Each kept entry is appended after the local photos already in the list.
                    arrayPhotos.add(timelineItemtmp);

                }
            }catch (JSONException e) {
            e.printStackTrace();
        }
        }

    }



}
