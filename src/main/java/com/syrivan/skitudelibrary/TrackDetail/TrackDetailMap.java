/*
 * Shows one recorded track on a Google MapView inside a fragment built on CustomLayerMap. When the
 * track is processed, its data comes from the shared JSON object held by Globalvariables;
 * otherwise its points are read locally with readTrackNotProcessed. onMapReady picks one of these
 * paths, draws the track and then wires the buttons in setLayout. The velocity button switches
 * between the plain path and speed-colored polylines drawn under a dark overlay with a legend.
 * Photo markers come from AddUserPhotoTask and are indexed by marker, so a click can open
 * FullScreenFragment, whose results return through onReceiveResult.
 */
package com.syrivan.skitudelibrary.TrackDetail;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.DateAndTimeHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Helpers.VolleyHelper;
import com.syrivan.skitudelibrary.Images.FullScreenFragment;
import com.syrivan.skitudelibrary.Maps.CustomLayerMap;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Timeline.TimelineItem;
import com.syrivan.skitudelibrary.TrackingActivities.PointTrack;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Utils.UtilsMap;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackDetailMap extends CustomLayerMap implements OnMapReadyCallback, DetachableResultReceiver.Receiver {
    /**
     * Key under which the MapView's own state is nested inside the fragment's saved Bundle;
     * onSaveInstanceState writes it and onCreateView reads it back.
     */
    private static final String BUNDLE_KEY_MAP_STATE = "mapData";
    private MapView mapView;
    private String track_id;
    private ProgressDialog dialogCarrega;
    private String type_track;
    private Activity currentActivity;
    private String name;
    private Bundle savedState;
    /**
     * Both maps are keyed by the same Marker instance: AddUserPhotoTask fills them together and
     * the marker click listener reads both, so a marker missing from the first is treated as a
     * non-photo marker.
     */
    protected Map<Marker, TimelineItem> photoMarkerTimelineItemHashMap = new ConcurrentHashMap<>();
    protected Map<Marker, Bitmap> photoMarkerBitmapHashMap = new ConcurrentHashMap<>();
    private String username = "";
    /**
     * Photo list taken from the "photos" entry of the track JSON in readTrackFromServer; it stays
     * null when that entry is absent or is not an array.
     */
    private JSONArray photos;
    ProgressBar progressBar;
    private int idResortTrack = 0;
    private Resources res;
    ArrayList<Polyline> polylines;
    Polygon darkLayerPolygon;
    ImageButton buttonLayers;
    private String url_3dtrack;
    private RequestQueue requestQueue;
    private ImageView buttonVelocity;
    /**
     * Toggle state of the velocity button: true while the speed polylines, dark overlay and legend
     * are shown.
     */
    private boolean velocity_legend_visible = false;
    /**
     * Remembered on each photo-marker click so a later delete result (code 17) can remove that
     * marker from the map.
     */
    private Marker lastSelectedMarker;
    /**
     * Defaults to true when the argument is absent; when false, object is never loaded and
     * username stays empty.
     */
    private boolean trackProcessed = true;
    private boolean specificResort = false;
    /**
     * Track JSON from Globalvariables; the bounds, speed_styles, photos and KML drawing calls all
     * read it, so they only work when trackProcessed is true.
     */
    JSONObject object;
    private LatLng firstTrackPointGM;
    private LatLng lastTrackPointGM;


    @Override
    public final void onLowMemory() {
        // MapView needs each fragment lifecycle event forwarded by hand; this method and the
        // onResume, onPause, onDestroy and onSaveInstanceState overrides below do that, each
        // guarding against a view that was never created.
        if (mapView != null)
            mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Kept so the restored state is still available after the view is rebuilt.
        this.savedState = savedInstanceState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set up a Receiver that receives results from other Fragment
        mReceiver = new DetachableResultReceiver(new Handler());
        // The receiver is handed to FullScreenFragment in openDetail; its results come back here
        // on the Handler created above, which belongs to the thread running onCreate.
        mReceiver.setReceiver(this);

        // Obteinig a reference to the Volley request queue
        requestQueue = VolleyHelper.getInstance().getRequestQueue();
        currentActivity = this.getActivity();
        res = this.getResources();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing argument bundle leaves every field at its default: resort 0, no track id,
            // not resort-specific, processed.
            idResortTrack = bundle.getInt("resort_id", 0);
            track_id = bundle.getString("track_id");
            specificResort = bundle.getBoolean("specificResort", false);
            trackProcessed = bundle.getBoolean("trackProcessed", true);
            try {
                if (trackProcessed) {
                    // If the shared object is null, optString throws and the catch leaves username
                    // as "".
                    object = Globalvariables.getObject();
                    username = object.optString("username", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field and returned as-is on later calls, for example when
        // the back stack returns from FullScreenFragment, so the map and its markers are built
        // only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.track_detail_map, container, false);
            if (savedInstanceState != null) {
                savedState = savedInstanceState;
            }


            mapView = (MapView) view.findViewById(R.id.mapview);
            // getMapAsync is asynchronous; onMapReady runs later, after onCreate below has
            // received the nested map state.
            mapView.getMapAsync(this);

            // Reads the Bundle that onSaveInstanceState stored under BUNDLE_KEY_MAP_STATE, or
            // passes null on a first start.
            Bundle mapViewSavedInstanceState = savedInstanceState != null ? savedInstanceState.getBundle(BUNDLE_KEY_MAP_STATE) : null;
            mapView.onCreate(mapViewSavedInstanceState);

            //Sending the name of the screen to Google Analytics, to track the screens viewed.
            sendScreenNameToAnalytics("Bratadex Profile - Track Detail");
        }
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle mapViewSaveState = new Bundle();
        if (mapView != null)
            mapView.onSaveInstanceState(mapViewSaveState);
        // The map's state is written into its own Bundle and nested in outState, so its keys
        // cannot collide with the fragment's.
        outState.putBundle(BUNDLE_KEY_MAP_STATE, mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null)
            mapView.onPause();
    }


    /**
     * Always adds the photos not yet synchronized from the local database; the server-provided
     * list is added only when online and only if readTrackFromServer stored one.
     */
    public void getNewPhotoList() {
        getLocalPhotos();
        if (Utils.isInternetActive(activity)) {
            if (photos != null)
                showMediaPhotos(photos);
        }
    }

    public void getLocalPhotos() {
        // Every returned item starts its own AddUserPhotoTask; an empty list adds no markers.
        ArrayList<TimelineItem> items = DataBaseHelperBratadexGeophotos.getInstance(activity).getNotSynchroGeophotos(username);

        if (items.size() >= 1) {
            for (int i = 0; i < items.size(); i++) {

                TimelineItem item = items.get(i);
                new AddUserPhotoTask().execute(item);
            }
        }
    }

    /**
     * Builds the request parameters for the user's own media: the first page of 15 items, request
     * version "3".
     */
    public HashMap<String, String> getMediaParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
        String seasonMode = prefs.getString("seasonMode", "winter");
        String lang_movil = Utils.getLang(activity);
        // The package name is Base64-encoded with NO_WRAP, while the username below uses DEFAULT
        // flags, which on Android append a trailing newline to the encoded text.
        String app_id = String.valueOf(Base64.encodeToString(activity.getPackageName().getBytes(), Base64.NO_WRAP));
        String idResort = String.valueOf(Globalvariables.getIdResort());

        params.put("username", Base64.encodeToString(username.getBytes(), Base64.DEFAULT));
        params.put("filter", "media");
        params.put("type", "own");
        params.put("lang", lang_movil);
        params.put("limit", "15");
        params.put("offset", "0");
        params.put("app_id", app_id);
        params.put("v", "3");
        // The resort filter uses the global resort id from Globalvariables, not the resort_id
        // argument read in onCreate.
        if (specificResort) {
            params.put("resorts", idResort);
        }

        // The season filter is added only when the legal_name resource is exactly "Bratadex".
        if (res.getString(R.string.legal_name).equals("Bratadex")) {
            params.put("timeofyear", seasonMode);
        }
        return params;
    }


    public void showMediaPhotos(JSONArray json) {
        if (json != null) {
            try {
                // Entries whose lat or lon is exactly 0, or missing (optDouble default 0), are
                // skipped. A missing url_thumbnail makes getString throw, and because the catch
                // sits outside the loop, every later entry is also skipped.
                for (int i = 0; i < json.length(); i++) {
                    JSONObject data = json.getJSONObject(i);
                    TimelineItem item = new TimelineItem();
                    Double lat;
                    Double lon;

                    lat = data.optDouble("lat", 0);
                    lon = data.optDouble("lon", 0);

                    if (lat != 0 && lon != 0) {
                        item.setActivityThumbnail(data.getString("url_thumbnail"));
                        item.setLat(lat);
                        item.setLon(lon);
                        item.setResort_id(data.optInt("id_resort", 0));
                        item.setShareUrl(data.optString("share_url", ""));
                        item.setResortName(data.optString("resort_name", ""));
                        item.setId(data.optInt("photo_id", 0));
                        if (data.optString("url_photo") != null)
                            item.setPhotoUrl(data.optString("url_photo"));
                        if (data.optString("resort_name") != null)
                            item.setResortName(data.optString("resort_name"));
                        if (data.optString("date") != null)
                            item.setDate(data.optString("date"));
                        if (data.optString("time") != null)
                            item.setTime(data.optString("time"));
                        if (data.optString("layout") != null)
                            item.setLayout(data.optString("layout"));

                        // One task per photo; the marker shows up only after its thumbnail has
                        // loaded in the background.
                        new AddUserPhotoTask().execute(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Opens the full-screen photo view, passing the photo's fields plus the already loaded marker
     * bitmap so it can be shown at once.
     */
    public void openDetail(TimelineItem timelineItem, Bitmap IMAGE) {
        Bundle args = new Bundle();
        args.putString("imageUrl", timelineItem.getPhotoUrl());
        args.putString("shareUrl", timelineItem.getShareUrl());
        args.putDouble("lat", timelineItem.getLat());
        args.putDouble("lon", timelineItem.getLon());
        args.putInt("idResort", timelineItem.getResort_id());
        args.putString("thumb", timelineItem.getActivityThumbnail());
        args.putParcelable("IMAGE", IMAGE);
        args.putString("username", timelineItem.getUserName());
        args.putInt("id", timelineItem.getId());

        args.putBoolean("shouldLoadImageFromUrl", true);

        String resortName = timelineItem.getResortName();
        String city = timelineItem.getCity();

        // Location falls back from resort name to city; the literal text "null" counts as absent.
        // Example: resortName "null" and city "Andorra" give location "Andorra"; if both are
        // empty, no location key is set.
        if (resortName != null && !resortName.equals("null") && !resortName.isEmpty()) {
            args.putString("location", resortName);
        } else if (city != null && !city.equals("null") && !city.isEmpty()) {
            args.putString("location", city);
        }


        args.putString("date", DateAndTimeHelper.getDateTimeline(timelineItem.getTimestamp(), activity));

        FullScreenFragment fullScreenFragment = new FullScreenFragment();

        // pass a seperate result receiver to this fragment
        args.putParcelable("receiver", mReceiver);

        FragmentTransaction transaction = mainFM.beginTransaction();

        fullScreenFragment.setArguments(args);
        // Replacing the main container and adding to the back stack lets Back return to this
        // fragment, which then reuses its retained view.
        transaction.replace(R.id.main_container, fullScreenFragment, "fullScreenFragment");
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    public void onMapReady(GoogleMap gmap) {
        setZoom(14);
        carregarMapa(gmap, true);
        drawMapLines();
        createTileProvider();
        // The track drawing is skipped when gmap is null, but setLayout below still runs and wires
        // the buttons.
        if (gmap != null) {
            if (trackProcessed) {

                readTrackFromServer();
            } else {
                ArrayList<PointTrack> tempTrack = readTrackNotProcessed(track_id);
                /* Set the custom icon in the beginning of the track */
                setTrackPosition();
                /*Paint the track from its coordinates*/
                paintTrackNotProcessed(tempTrack);
            }
        }
        setLayout(gmap);
    }

    /**
     * Despite its name, this makes no network request: it draws the track from the JSON object
     * already loaded in onCreate, and does nothing if the fragment is inactive or object is null.
     */
    public void readTrackFromServer() {
        if (isFragmentActive) {
            if (object != null) {
                try {
                    photos = null;
                    if (object.has("photos")) {
                        if (object.get("photos") instanceof JSONArray) {
                            photos = object.getJSONArray("photos");
                        }
                    }

                    progressBar = (ProgressBar) view.findViewById(R.id.progressbar_map);
                    progressBar.setVisibility(View.VISIBLE);

                    SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
                    String seasonMode = prefs.getString("seasonMode", "winter");

                    // The spinner is tinted with the winter primary color unless the stored season
                    // mode is anything other than "winter".
                    if (seasonMode.equals("winter")) {
                        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context,R.color.primary_color),
                                android.graphics.PorterDuff.Mode.MULTIPLY);
                    } else {
                        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context,R.color.primary_color_summer),
                                android.graphics.PorterDuff.Mode.MULTIPLY);
                    }

                    // The returned polylines are kept so the velocity toggle can remove them
                    // later.
                    polylines = showKmlPathOnMap(object, true);
                    progressBar.setVisibility(View.GONE);
                    setOnClickPhotoMarker();

                } catch (Exception e) {
                    // If findViewById has not yet run when the exception occurs, progressBar may
                    // be null here.
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }
    }


    public void setOnClickPhotoMarker() {
        // Returning true consumes every marker click, which stops the map's default click
        // handling; photo markers open the detail screen and other markers only show their info
        // window.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                if (photoMarkerTimelineItemHashMap.containsKey(marker)) {
                    lastSelectedMarker = marker;
                    TimelineItem timelineItem = photoMarkerTimelineItemHashMap.get(marker);
                    Bitmap bitmap = photoMarkerBitmapHashMap.get(marker);
                    openDetail(timelineItem, bitmap);
                } else {
                    marker.showInfoWindow();
                }
                return true;
            }
        });
    }

    private void createDarkShape() {

        // Covers almost the whole globe, from -180 to just under 180 longitude, so the map
        // underneath is darkened behind the speed-colored track; the first vertex is repeated to
        // close the ring.
        PolygonOptions polygonOptions =
                new PolygonOptions()
                        .add(new LatLng(89.45016124669523, 179.99999999999))
                        .add(new LatLng(89.45016124669523, 0.0))
                        .add(new LatLng(89.45016124669523, -180.0))
                        .add(new LatLng(0.0, -180.0))
                        .add(new LatLng(-87.71179927260242, -180.0))
                        .add(new LatLng(-87.71179927260242, 0.0))
                        .add(new LatLng(-87.71179927260242, 179.9999999999))
                        .add(new LatLng(0.0, 179.999999999999))
                        .add(new LatLng(89.45016124669523, 179.99999999999));

        // An ARGB color: a translucent dark gray fill with no visible outline.
        polygonOptions.fillColor(Color.parseColor("#b21c1c1c"));
        polygonOptions.strokeColor(Color.TRANSPARENT);
        // zIndex 1 draws the polygon above overlays left at the default zIndex of 0.
        polygonOptions.zIndex(1);
        polygonOptions.strokeWidth(0);

        // Get back the mutable Polygon
        darkLayerPolygon = map.addPolygon(polygonOptions);

    }
    @Override
    public void setMapCenterTo(double latitud, double longitud) {
        try {
            if (trackProcessed) {
                JSONObject bounds = object.getJSONObject("bounds");

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(bounds.optDouble("sw_lat"), bounds.optDouble("sw_lon")));
                builder.include(new LatLng(bounds.optDouble("ne_lat"), bounds.optDouble("ne_lon")));

                LatLngBounds bounds_kml = builder.build();

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds_kml, 100);
                if (map != null) {
                    map.moveCamera(cameraUpdate);
                }
            } else {
                setTrackPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Precondition: createDarkShape must have run first, otherwise darkLayerPolygon is null.
     */
    private void deleteDarkShape() {
        darkLayerPolygon.remove();
    }

    /**
     * Precondition: polylines must already be assigned by an earlier showKml call; the list is
     * emptied here and the caller replaces it with a new one.
     */
    private void removePolylines() {
        for (Polyline poly: polylines){
            poly.remove();
        }
        polylines.clear();
    }

    /**
     * Fills the three legend labels with the lowest, middle and highest speeds. This relies on the
     * styles being in ascending order, since the minimum comes from the first style and the
     * maximum from the last.
     */
    private void calculateLegendValues(ArrayList<SpeedStyle> speedStyles) {

        if (speedStyles != null && speedStyles.size() > 0) {
            TextView LEFT_UNIT_TEXT = (TextView) view.findViewById(R.id.left_unit);
            TextView RIGHT_UNIT_TEXT = (TextView) view.findViewById(R.id.right_unit);
            TextView MIDDLE_UNIT_TEXT = (TextView) view.findViewById(R.id.middle_unit);
            TextView UNITS_LEGEND = (TextView) view.findViewById(R.id.units_legend);

            Double min_speed = speedStyles.get(0).getMin_speed();
            Double max_speed = speedStyles.get(speedStyles.size() - 1).getMax_speed();
            // Midpoint of the range; for example min 0 and max 60 give 30 before unit conversion.
            Double middle_speed = ((min_speed + max_speed) / 2);

            Pair<String, String> result_min = UnitConverter.getSpeedWithCurrentUnitSystem(min_speed, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
            Pair<String, String> result_middle = UnitConverter.getSpeedWithCurrentUnitSystem(middle_speed, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
            Pair<String, String> result_max = UnitConverter.getSpeedWithCurrentUnitSystem(max_speed, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());

            // Despite the variable names, Max_String_aux holds the converted minimum and
            // Min_String_aux the converted maximum, so the left label shows the low end and the
            // right label the high end.
            String Max_String_aux = result_min.first;
            String Middle_String_aux = result_middle.first;
            String Min_String_aux = result_max.first;

            // Everything from the first comma on is dropped, so a localized "12,5" is shown as
            // "12".
            if (result_min.first.contains(",")) {
                Max_String_aux = Max_String_aux.substring(0, Max_String_aux.indexOf(','));
            }

            if (result_middle.first.contains(",")) {
                Middle_String_aux = Middle_String_aux.substring(0, Middle_String_aux.indexOf(','));
            }

            if (result_max.first.contains(",")) {
                Min_String_aux = Min_String_aux.substring(0, Min_String_aux.indexOf(','));
            }

            LEFT_UNIT_TEXT.setText(Max_String_aux);
            RIGHT_UNIT_TEXT.setText(Min_String_aux);
            MIDDLE_UNIT_TEXT.setText(Middle_String_aux);
            // The unit text for the whole legend is taken from the maximum's conversion.
            UNITS_LEGEND.setText(result_max.second);
        } else {
            // With no speed styles there is nothing to color by, so the velocity button is hidden.
            buttonVelocity.setVisibility(View.GONE);
        }
    }


    /**
     * Parses each speed_styles entry into color, min and max speed; missing numbers become NaN
     * through optDouble. A missing array or bad entry is logged, and the entries parsed so far are
     * returned.
     */
    public ArrayList<SpeedStyle> getSpeedStyles() {
        ArrayList<SpeedStyle> result = new ArrayList<SpeedStyle>();
        JSONArray speed_styles;
        try {
            speed_styles = this.object.getJSONArray("speed_styles");
            for (int k = 0; k < speed_styles.length(); k++) {
                JSONObject style = speed_styles.getJSONObject(k);
                SpeedStyle speenStyle = new SpeedStyle(style.optString("color"), style.optDouble("min_speed"), style.optDouble("max_speed"));
                result.add(speenStyle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The map parameter shadows the inherited field, so the click handlers below use the map
     * instance passed from onMapReady.
     */
    private void setLayout(final GoogleMap map) {
        super.setButtons();

        ImageView buttonMyEnterPosition = (ImageView) view.findViewById(R.id.buttonMyEnterPosition);
        buttonMyEnterPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arguments are unused by setMapCenterTo, which recenters on the track itself.
                setMapCenterTo(0, 0);
            }
        });



        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_map);
        buttonVelocity = (ImageButton) view.findViewById(R.id.buttonVelocity);
        buttonVelocity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RelativeLayout relative_legend_velocity = (RelativeLayout) view.findViewById(R.id.relative_legend_velocity);
                if (map != null) {

                    int dpAsPixels = UtilsMap.getdpAsPixels(context);
                    // Red icon to active Icono velocidad rojo
                    progressBar.setVisibility(View.VISIBLE);
                    // First press (legend hidden): darken the map, replace the plain path with
                    // speed-colored polylines and show the legend. Unprocessed tracks match
                    // neither branch, so for them the button only flashes the progress bar.
                    if (trackProcessed && !velocity_legend_visible) {

                        createDarkShape();
                        removePolylines();

                        // The styles are read before calculateLegendValues, which hides the
                        // velocity button if the list is empty.
                        ArrayList<SpeedStyle> speedStyles = getSpeedStyles();
                        calculateLegendValues(speedStyles);


                        polylines = showKmlVelocity(object, speedStyles);
                        buttonVelocity.setImageResource(R.drawable.icon_velocidad_active);
                        buttonVelocity.setBackgroundResource(R.drawable.button_map_blue);
                        buttonVelocity.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

                        velocity_legend_visible = true;
                        relative_legend_velocity.setVisibility(View.VISIBLE);
                    } else if (trackProcessed && (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS)) {

                        // white icon to deactive Icono velocidad blanco
                        deleteDarkShape();
                        removePolylines();
                        // Redraws the plain path in place of the speed polylines removed above.
                        polylines = showKmlPathOnMap(object, true);
                        buttonVelocity.setImageResource(R.drawable.icon_velocidad_normal);
                        buttonVelocity.setBackgroundResource(R.drawable.button_map_white);
                        buttonVelocity.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);

                        velocity_legend_visible = false;
                        relative_legend_velocity.setVisibility(View.GONE);

                        // Restores the base map: MAP_TYPE_NONE when online with a non-empty topo
                        // layer URL, so only the custom tiles from createTileProvider show;
                        // otherwise the built-in terrain or satellite type.
                        if (TerrainMap) {

                            if (layerItem != null) {
                                url = layerItem.getTopo_layer_url();
                            }
                            if (Utils.isInternetActive(context) && url != null && !url.isEmpty()) {
                                map.setMapType(GoogleMap.MAP_TYPE_NONE);
                            } else {
                                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            }

                            createTileProvider();
                        } else {

                            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                            if (layerItem != null) {
                                url = layerItem.getTopo_layer_url();
                            }
                            if (Utils.isInternetActive(context) && url != null && !url.isEmpty()) {
                                map.setMapType(GoogleMap.MAP_TYPE_NONE);
                            } else {
                                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            }

                            createTileProvider();
                        }

                    }
                    progressBar.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Process incoming result
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // The request code sent back from the other fragment, separate from the Activity result
        // code.
        int code = resultData.getInt("ResultCode");

        // Code 18 carries a new annotation and track type; the annotation becomes the activity
        // title.
        if (code == 18 && resultCode == Activity.RESULT_OK) {
            name = resultData.getString("annotation");
            type_track = resultData.getString("typeTrack");
            currentActivity.setTitle(name);
        } else if (code == 17 && resultCode == Activity.RESULT_OK) {
            if (resultData.getString("Result") != null) {

                Toast.makeText(activity, R.string.LAB_DELETED_PHOTO, Toast.LENGTH_SHORT).show();

                if (lastSelectedMarker != null) {
                    lastSelectedMarker.remove();
                }
            }
        }
    }

    /**
     * Loads one photo as a 100x100 bitmap in the background, then adds it as a map marker on the
     * main thread.
     */
    public class AddUserPhotoTask extends AsyncTask<TimelineItem, Integer, AddUserPhotoWrapper> {

        /**
         * Stored per task instance, so concurrent tasks do not share it; it stays null if loading
         * fails.
         */
        Bitmap bitmap;

        @Override
        protected AddUserPhotoWrapper doInBackground(TimelineItem... params) {
            TimelineItem item = params[0];

            try {

                // The blocking get() is allowed only because doInBackground runs off the main
                // thread; interruption or a load failure is logged and leaves bitmap null.
                bitmap = Glide.with((Activity) activity).asBitmap()
                        .load(item.getPhotoUrl())
                        .into(100, 100).get();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            AddUserPhotoWrapper wrapper = new AddUserPhotoWrapper();
            wrapper.bitmap = bitmap;
            wrapper.timelineItem = item;

            return wrapper;
        }

        @Override
        protected void onPostExecute(AddUserPhotoWrapper addUserPhotoWrapper) {
            try {
                // Runs on the main thread, where map calls are allowed. Any failure while building
                // or registering the marker is caught, so that photo gets no marker.
                // ConcurrentHashMap rejects null values, so the bitmap map never holds null.
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(addUserPhotoWrapper.bitmap);
                TimelineItem item = addUserPhotoWrapper.timelineItem;
                LatLng latLng = new LatLng(item.getLat(), item.getLon());
                Marker marker = map.addMarker(new MarkerOptions().position(latLng).icon(bitmapDescriptor));

                // Both entries share the same marker key, which is what the click listener looks
                // up.
                photoMarkerTimelineItemHashMap.put(marker, item);
                photoMarkerBitmapHashMap.put(marker, addUserPhotoWrapper.bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries the loaded bitmap together with its item from doInBackground to onPostExecute.
     */
    public class AddUserPhotoWrapper {
        public Bitmap bitmap;
        public TimelineItem timelineItem;
    }

}
