/*
 * Shows the detail of one recorded track. onCreate reads the arguments and, for a processed track,
 * fills any header field left empty from the JSON reply held in Globalvariables. onCreateView
 * inflates the layout once, starts the MapView and, when that reply is present, fills the header
 * and the summary. When the map is ready, the path from the reply is drawn and the camera is
 * fitted to its bounds, and any tap on the map opens TrackDetailMap. Graphs are drawn only through
 * setGraphAltitude and setGraphVelocity, which read stored points from the tracking database; the
 * MapView is handed every lifecycle and state call by this fragment.
 */
package com.syrivan.skitudelibrary.TrackDetail;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.syrivan.skitudelibrary.Chart.AxisValueStringsAltitude;
import com.syrivan.skitudelibrary.Chart.AxisValueStringsTime;
import com.syrivan.skitudelibrary.Chart.AxisValueStringsVelocity;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.Maps.CustomLayerMap;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TrackDetail.Summary.SummaryAdapter;
import com.syrivan.skitudelibrary.TrackDetail.Summary.SummaryItem;
import com.syrivan.skitudelibrary.TrackDetail.Summary.SummaryLoadMore;
import com.syrivan.skitudelibrary.TrackingActivities.PointTrack;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail of one recorded track: a header (activity, name, resort), a small map of the path that
 * opens TrackDetailMap when tapped, the first statistics with a link to the full list
 * (SummaryLoadMore), and altitude and speed graphs. A processed track comes from the trackDetail
 * reply kept in Globalvariables.getObject(); TrackDetailNotProcessed fills the same screen from
 * the points stored on the phone.
 */
public class TrackDetail extends CustomLayerMap implements OnMapReadyCallback, DetachableResultReceiver.Receiver {

    /**
     * The MapView's own state is nested under this key inside the fragment's saved state:
     * onSaveInstanceState writes it and onCreateView reads it back.
     */
    private static final String BUNDLE_KEY_MAP_STATE = "mapData";
    /** Statistics shown on this screen; the rest are behind the "more" button. */
    private static final int SUMMARY_ROWS = 4;
    /**
     * Item id of the delete entry, used both to keep onCreateOptionsMenu from adding it twice and
     * to recognise it in onOptionsItemSelected.
     */
    private static final int MENU_DELETE_TRACK = 1;

    /**
     * Driven by hand: it gets onCreate, onResume, onPause, onDestroy, onLowMemory and
     * onSaveInstanceState only because this fragment forwards them below.
     */
    protected MapView mapView;
    protected Activity currentActivity;
    protected String track_id;
    protected String type_track = "";
    protected String resortName;
    protected String city;
    /**
     * Kept as text. "0" means no resort is known, which is what both the argument and the reply
     * default to; it is parsed back to an int when the resort or the track map is opened.
     */
    protected String trackResortId = "0";
    protected boolean isOwnProfile = false;
    /**
     * A missing argument counts as a processed track, so the screen then looks for the reply in
     * Globalvariables.
     */
    protected boolean trackProcessed = true;
    /**
     * Null for a track that is not processed or when no reply was stored. In that case the header,
     * summary, path and bounds steps are all skipped.
     */
    protected JSONObject object;
    private String trackName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            track_id = args.getString("track_id");
            // getInt with default 0, so a missing resort id becomes "0", which the reply may
            // replace below.
            trackResortId = String.valueOf(args.getInt("resort_id", 0));
            type_track = args.getString("type_track", "");
            city = args.getString("city");
            resortName = args.getString("resortName");
            isOwnProfile = args.getBoolean("isOwnProfile", false);
            trackProcessed = args.getBoolean("trackProcessed", true);
        }

        // Arguments take priority: the reply only fills fields that are still null or empty. For
        // example, a type_track argument "ski" is kept even if the reply gives another track_type.
        if (trackProcessed) {
            object = Globalvariables.getObject();
            if (object != null) {
                // The reply names the track like the activity feed does.
                trackName = object.optString("track_name", object.optString("name", ""));
                if (type_track == null || type_track.isEmpty()) {
                    type_track = object.optString("track_type", "");
                }
                if (resortName == null || resortName.isEmpty()) {
                    resortName = object.optString("resort_name", "");
                }
                if (city == null || city.isEmpty()) {
                    city = object.optString("city", "");
                }
                // Only the "0" default is replaced. If the reply has no id_resort either, optInt
                // gives 0 and the value stays "0".
                if (trackResortId.equals("0")) {
                    trackResortId = String.valueOf(object.optInt("id_resort", 0));
                }
            }
        }
        sendScreenNameToAnalytics("Bratadex Profile - Track Detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the fragment comes back from the back stack, so the map
        // set-up and the data filling run once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.track_detail, container, false);

            mapView = (MapView) view.findViewById(R.id.mapview);
            // On a first creation there is no saved state and the map starts fresh; after
            // recreation the nested bundle stored by onSaveInstanceState is handed back.
            Bundle mapState = savedInstanceState != null ? savedInstanceState.getBundle(BUNDLE_KEY_MAP_STATE) : null;
            mapView.onCreate(mapState);
            // onMapReady is called later, once the map has loaded, and draws the path from the
            // reply there.
            mapView.getMapAsync(this);

            // Without a reply the header and summary keep what the layout inflated.
            if (trackProcessed && object != null) {
                setProcessedTrackData();
            }
            Utils.setFontToView(context, view, "fonts/OpenSans-Regular.ttf");
        }
        return view;
    }

    /**
     * Needs view and object to be set. It uses type_track, trackName, resortName and city as
     * resolved in onCreate.
     */
    private void setProcessedTrackData() {
        ImageView imgTypeTrack = (ImageView) view.findViewById(R.id.image_type);
        // With no type, the icon from the layout stays.
        if (type_track != null && !type_track.isEmpty()) {
            imgTypeTrack.setImageResource(Utils.getTrackTypeIcon(type_track, res, activity.getPackageName()));
        }

        ((TextView) view.findViewById(R.id.text_day_of_week_track)).setText(trackName);
        // An empty name leaves the activity title as it is.
        if (!trackName.isEmpty()) {
            currentActivity.setTitle(trackName);
        }

        TextView resortTrack = (TextView) view.findViewById(R.id.resort_track);
        // The text "null" is treated like a missing name. The resort name wins over the city; only
        // the resort is tappable. A city is shown in grey with no click. With neither, the view
        // keeps its layout text.
        if (resortName != null && !resortName.equals("null") && !resortName.isEmpty()) {
            resortTrack.setText(resortName);
            resortTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only MainActivity can open a resort; under another host the tap does
                    // nothing.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).loadResortAndOpenMenuResort(Integer.parseInt(trackResortId), resortName);
                    }
                }
            });
        } else if (city != null && !city.equals("null") && !city.isEmpty()) {
            resortTrack.setText(city);
            resortTrack.setTextColor(Color.parseColor("#7c7c7c"));
        }

        setServerSummary();

        // Only the points stored on the phone carry altitude and speed.
        view.findViewById(R.id.layout_chart_altitude).setVisibility(View.GONE);
        view.findViewById(R.id.layout_chart_velocity).setVisibility(View.GONE);
    }

    /**
     * The first statistics of the reply, with keys translated through the strings database as in
     * SummaryLoadMore, which lists them all.
     */
    private void setServerSummary() {
        JSONArray summary = object.optJSONArray("summary");
        ArrayList<SummaryItem> items = new ArrayList<>();
        if (summary != null) {
            DataBaseHelperStrings dbStrings = DataBaseHelperStrings.getInstance(context);
            // The loop stops once SUMMARY_ROWS rows are filled. Entries that are not objects are
            // skipped without using a row, so if entry 1 of six is not an object, rows come from
            // entries 0, 2, 3 and 4.
            for (int i = 0; i < summary.length() && items.size() < SUMMARY_ROWS; i++) {
                JSONObject entry = summary.optJSONObject(i);
                if (entry != null) {
                    String key = dbStrings.getString(context, entry.optString("key", ""));
                    items.add(new SummaryItem(key, entry.optString("value", "")));
                }
            }
        }
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerDades);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is set even with no "summary" array, in which case the list simply has no
        // rows.
        rv.setAdapter(new SummaryAdapter(activity, items, false));

        View more = view.findViewById(R.id.button_summary_more);
        // Tested on the raw array length: five or more entries show the button; with four or fewer
        // it keeps its layout visibility.
        if (summary != null && summary.length() > SUMMARY_ROWS) {
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SummaryLoadMore gets no arguments. It replaces this screen and goes on the
                    // back stack, so Back returns here with the kept view.
                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, new SummaryLoadMore(), "fragmentSummaryLoadMore");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A small static map: gestures off, a tap opens the full track map.
        carregarMapa(googleMap, false);
        // Parent set-up steps. configureSlopesLiftsSelection is overridden below, so a tap opens
        // the track map instead of selecting slopes.
        createTileProvider();
        configureSlopesLiftsSelection();
        // Path and bounds come only from the reply, so a track without one keeps the default
        // camera here.
        if (googleMap != null && object != null) {
            showKmlPathOnMap(object, false);
            JSONObject bounds = object.optJSONObject("bounds");
            if (bounds != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(bounds.optDouble("sw_lat"), bounds.optDouble("sw_lon")));
                builder.include(new LatLng(bounds.optDouble("ne_lat"), bounds.optDouble("ne_lon")));
                try {
                    // 40 px of padding around the box. newLatLngBounds fails if the map view has
                    // not been laid out yet; the catch then leaves the default camera.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 40));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Here the map does not select slopes: any tap opens the full track map.
     */
    @Override
    public void configureSlopesLiftsSelection() {
        // Registers only when the parent has a map. GoogleMap keeps a single click listener, so
        // this replaces any earlier one.
        if (map != null) {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    openTrackMap();
                }
            });
        }
    }

    /**
     * Hands the same track id, resort (a "0" becomes 0) and processed flag to TrackDetailMap; the
     * back stack entry lets Back return here.
     */
    protected void openTrackMap() {
        Bundle args = new Bundle();
        args.putString("track_id", track_id);
        args.putInt("resort_id", Integer.parseInt(trackResortId));
        args.putBoolean("trackProcessed", trackProcessed);
        TrackDetailMap trackDetailMap = new TrackDetailMap();
        trackDetailMap.setArguments(args);
        FragmentTransaction ft = mainFM.beginTransaction();
        ft.replace(R.id.main_container, trackDetailMap, "fragmentTrackDetailMap");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * "altitude" is the column read from the stored points; the chart block stays hidden until a
     * call here finds two or more points.
     */
    public void setGraphAltitude(ArrayList<PointTrack> trackPoints) {
        setGraph(trackPoints, "altitude", R.id.chart_altitude, R.id.layout_chart_altitude, new AxisValueStringsAltitude(context));
    }

    /**
     * Same as altitude, but it plots the "speed" column with the speed axis formatter.
     */
    public void setGraphVelocity(ArrayList<PointTrack> trackPoints) {
        setGraph(trackPoints, "speed", R.id.chart_velocity, R.id.layout_chart_velocity, new AxisValueStringsVelocity(context));
    }

    /**
     * Plots a column of the stored points of this track's subtracks (the ids of trackPoints)
     * against the seconds since the first point. Pause markers are left out.
     */
    private void setGraph(ArrayList<PointTrack> trackPoints, String column, int chartId, int layoutId, IAxisValueFormatter yFormatter) {
        ArrayList<Entry> entries = new ArrayList<>();
        // Ids of the subtracks to plot. Stored rows of any other subtrack are skipped, so an empty
        // list plots nothing and the chart is hidden.
        Set<Integer> subtracks = new HashSet<>();
        for (PointTrack point : trackPoints) {
            subtracks.add(point.getId());
        }
        Cursor cursor = null;
        try {
            // track_id goes through Long.parseLong, so a non-numeric id throws here, is caught
            // below, and leaves no entries.
            String query = QueryHelper.getCoordinatesFromPointQuery(String.valueOf(Long.parseLong(track_id)));
            cursor = DataBaseHelperBratadexTracking.getInstance(context).getPointsFromTrack(query);
            // -1 marks "not set yet"; the first row kept sets it, which relies on stored times
            // never being negative.
            long firstTime = -1;
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("pause")) == 1
                        || !subtracks.contains(cursor.getInt(cursor.getColumnIndex("subtrack")))) {
                    continue;
                }
                long time = cursor.getLong(cursor.getColumnIndex("time"));
                if (firstTime < 0) {
                    firstTime = time;
                }
                // x is seconds since the first kept point, from millisecond times: rows at
                // 1,000,000 and 1,030,500 give x 0 and 30.5.
                entries.add(new Entry((time - firstTime) / 1000f, cursor.getFloat(cursor.getColumnIndex(column))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        View layout = view.findViewById(layoutId);
        // A line needs two points, so one kept point (or none) hides the whole block.
        if (entries.size() < 2) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);

        // No label is needed, since the legend is turned off below.
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(ContextCompat.getColor(context, R.color.map_polyline));
        dataSet.setLineWidth(2f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);

        LineChart chart = (LineChart) view.findViewById(chartId);
        chart.setData(new LineData(dataSet));
        // An empty Description removes the chart's default description text.
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.getLegend().setEnabled(false);
        // The chart is static: no zoom, drag or highlight.
        chart.setTouchEnabled(false);
        chart.getAxisRight().setEnabled(false);
        // The y axis uses the formatter passed in for the column; the x axis is formatted as time.
        chart.getAxisLeft().setValueFormatter(yFormatter);
        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new AxisValueStringsTime(context));
        // Redraws with the new data.
        chart.invalidate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only tracks still on the phone can be deleted from here.
        if (isOwnProfile && !trackProcessed && menu.findItem(MENU_DELETE_TRACK) == null) {
            // Added at most once, because findItem guards against repeated menu creation. Shown
            // only on the user's own profile for a track not yet processed.
            menu.add(Menu.NONE, MENU_DELETE_TRACK, Menu.NONE, R.string.LAB_DELETE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete item is handled here; every other item goes to the parent.
        if (item.getItemId() == MENU_DELETE_TRACK) {
            deleteTrack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Processed tracks are kept on the server, which offers no call to remove them, so only the
     * screen of a track still on the phone (TrackDetailNotProcessed) deletes.
     */
    protected void deleteTrack() {
    }

    /**
     * Result 18 comes from editing the track (new annotation and type).
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that are not RESULT_OK, have no data, or carry an inner code other than 18 are
        // ignored.
        if (resultCode == Activity.RESULT_OK && resultData != null && resultData.getInt("ResultCode") == 18) {
            String annotation = resultData.getString("annotation");
            if (annotation != null && !annotation.isEmpty()) {
                // The annotation replaces both the activity title and the header name; an empty
                // one keeps both.
                currentActivity.setTitle(annotation);
                ((TextView) view.findViewById(R.id.text_day_of_week_track)).setText(annotation);
            }
            String typeTrack = resultData.getString("typeTrack");
            // An empty type keeps the current icon. A new one is also stored in type_track, so
            // later uses see it.
            if (typeTrack != null && !typeTrack.isEmpty()) {
                type_track = typeTrack;
                ((ImageView) view.findViewById(R.id.image_type)).setImageResource(Utils.getTrackTypeIcon(type_track, res, activity.getPackageName()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map state goes into its own bundle under BUNDLE_KEY_MAP_STATE. An empty bundle is
        // stored when there is no MapView yet.
        Bundle mapViewSaveState = new Bundle();
        if (mapView != null) {
            mapView.onSaveInstanceState(mapViewSaveState);
        }
        outState.putBundle(BUNDLE_KEY_MAP_STATE, mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before onCreateView has created the
        // MapView.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed with the fragment and not in onDestroyView, matching the view
        // that is kept across back-stack returns.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets the MapView free its caches too.
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }
}
