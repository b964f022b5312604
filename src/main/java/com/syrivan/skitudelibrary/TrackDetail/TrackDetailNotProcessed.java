/*
 * Shows a track that has not been processed yet, reusing the parent TrackDetail screen and making
 * its "not processed" message visible. Once the map is ready, it reads the raw points from local
 * storage, draws them, builds the altitude and speed graphs and fills in the name, summary and
 * resort or city. Deleting asks for confirmation, removes the offline track from the database,
 * reports the result through the receiver passed in the arguments and pops the screen. Its methods
 * share the parent's fields (view, track_id, context, currentActivity), so onCreateView must run
 * before onMapReady uses the view.
 */
package com.syrivan.skitudelibrary.TrackDetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TrackDetail.Summary.SummaryAdapter;
import com.syrivan.skitudelibrary.TrackDetail.Summary.SummaryItem;
import com.syrivan.skitudelibrary.TrackingActivities.PointTrack;
import com.syrivan.skitudelibrary.TrackingTypes.Track;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;

public class TrackDetailNotProcessed extends TrackDetail implements OnMapReadyCallback, DetachableResultReceiver.Receiver {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The parent inflates the layout and stores it in the shared view field. Only the "not
        // processed" message is added here, and every later findViewById in this class reads from
        // that same view.
        view = super.onCreateView(inflater, container, savedInstanceState);
        ((RelativeLayout)view.findViewById(R.id.rel_message_track_not_processed)).setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map state is stored under "mapData" even when mapView is null. In that case an empty
        // bundle is stored, so a restore that reads this key gets a bundle instead of null.
        Bundle mapViewSaveState = new Bundle();
        if (mapView != null) {
            mapView.onSaveInstanceState(mapViewSaveState);
        }
        outState.putBundle("mapData", mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void deleteTrack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setMessage(getString(R.string.LAB_DELETE_TRACK))
                .setPositiveButton(getString(R.string.LAB_YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DataBaseHelperBratadexTracking DBM = DataBaseHelperBratadexTracking.getInstance(currentActivity);
                        // track_id is kept as a string and parsed to a long here. A non-numeric id
                        // throws before any row is deleted or any result is sent.
                        DBM.deleteOfflineTrack(Long.parseLong(track_id));

                        // The caller receives Result "OK" and type "track", sent with the
                        // ResultCode taken from this fragment's arguments. Nothing is sent when
                        // the fragment has no arguments.
                        Bundle deleteBundle = new Bundle();
                        deleteBundle.putString("Result", "OK");
                        deleteBundle.putString("type", "track");
                        if (getArguments() != null) {
                            DetachableResultReceiver mReceiver = getArguments().getParcelable("receiver");
                            mReceiver.send(getArguments().getInt("ResultCode"), deleteBundle);
                        }
                        // The back stack is popped after the delete and the notification, so the
                        // user leaves a screen whose track no longer exists.
                        mainFM.popBackStack();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.FFSU_ALERTBUTCANCEL), new DialogInterface.OnClickListener() {
                    // An AlertDialog button dismisses the dialog by itself, so cancelling needs no
                    // action.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
        ;
        builder.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is configured and the base lines and tiles are added before the track layers, so
        // the track is drawn on top of them.
        carregarMapa(googleMap, false);
        drawMapLines();

        createTileProvider();
        if (googleMap != null) {
            // google map is ready
            ArrayList<PointTrack> trackPoints = readTrackNotProcessed(track_id);
            setTrackPosition();

            paintTrackNotProcessed(trackPoints);

            setGraphAltitude(trackPoints);
            setGraphVelocity(trackPoints);
            // The track data is loaded last and queries the tracks table again for the name,
            // distance, duration and mean speed.
            setTrackData();
        }
    }

    /**
     * Builds three rows: distance, skied time and average speed. Each unit-converted value is
     * joined to its unit with no separator, so a pair ("12.3", "km") shows as "12.3km". The unit
     * system is read from the shared preferences on each call.
     */
    private void setSummary(Track track) {
        ArrayList<SummaryItem> summaryItems = new ArrayList<>();
        Pair<String, String> distance = UnitConverter.getDistanceWithCurrentUnitSystem(Double.valueOf(track.getDistance()), SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
        summaryItems.add(new SummaryItem(getString(R.string.LAB_LEADERBOARD_DISTANCE), distance.first + distance.second));
        summaryItems.add(new SummaryItem(getString(R.string.SN_TRACKER_SKIED_TIME), Utils.milisTohourMinSec(track.getDuration())));
        Pair<String, String> averageSpeed = UnitConverter.getSpeedWithCurrentUnitSystem(track.getMean_speed(), SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
        summaryItems.add(new SummaryItem(getString(R.string.SN_LAB_AVERAGE_SPEED), averageSpeed.first + averageSpeed.second));

        // A LinearLayoutManager lists the summary rows vertically, one per SummaryItem.
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerDades);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        rv.setLayoutManager(mLayoutManager);

        SummaryAdapter adapter = new SummaryAdapter(activity, summaryItems, false);
        rv.setAdapter(adapter);
    }

    private void setTrackData(){
        // Selects the single tracks row whose _id equals track_id, which is placed into the SQL
        // text as it stands.
        String query = "SELECT * FROM tracks" + " WHERE _id = " + track_id;
        final Track track = DataBaseHelperBratadexTracking.getInstance(context).getTrack(query);

        ImageView imgTypeTrack = (ImageView) view.findViewById(R.id.image_type);
        int mResourceId = Utils.getTrackTypeIcon(type_track, res, currentActivity.getPackageName());
        imgTypeTrack.setImageResource(mResourceId);

        TextView textViewDrop = (TextView) view.findViewById(R.id.text_day_of_week_track);
        textViewDrop.setText(track.getName());
        currentActivity.setTitle(track.getName());

        setSummary(track);

        TextView resort_track = (TextView) view.findViewById(R.id.resort_track);
        // The resort name is preferred and is tappable. A null value, an empty string or the
        // literal text "null" all count as missing. Tapping parses trackResortId as an int and
        // asks MainActivity to open that resort.
        if (resortName != null && !resortName.equals("null") && !resortName.isEmpty()) {
            resort_track.setText(resortName);
            resort_track.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).loadResortAndOpenMenuResort(Integer.parseInt(trackResortId), resortName);
                }
            });
        } else if (city != null && !city.equals("null") && !city.isEmpty()) {
            // The city fallback is shown in grey and has no click listener. If neither a resort
            // nor a city is usable, the view keeps its layout text.
            resort_track.setText(city);
            resort_track.setTextColor(Color.parseColor("#7c7c7c"));
        }

        // The font is applied after all the texts are set, and the options menu is rebuilt so it
        // can reflect the loaded track.
        Utils.setFontToView(context, view, "fonts/OpenSans-Regular.ttf");
        currentActivity.invalidateOptionsMenu();
    }

}
