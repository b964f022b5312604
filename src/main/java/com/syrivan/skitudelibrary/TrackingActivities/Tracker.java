/*
 * Runs a map screen that records one tracking session and shows its live statistics. The user
 * picks an activity type and passes several start checks, then a countdown runs while the window
 * ignores touches, and only after that is TrackingService started; later pause and stop orders go
 * to the same service as intents. While tracking, the service's local "trackerInfo" broadcasts
 * drive the statistics panel, the start, paused and running button states and the drawn path, and
 * on stop the last reported distance decides whether the track is dropped or handed to
 * SaveTrackActivity. EventBus location events feed a GPS status icon that a handler rechecks every
 * 2.5 seconds, and accelerometer plus magnetometer readings keep a compass heading for the
 * follow-with-bearing camera. Each registration is paired with a lifecycle call: sensors from
 * onResume to onPause, EventBus and the broadcast receiver until onStop, and the power-save
 * receiver and the watchdog until onDestroy.
 */
package com.syrivan.skitudelibrary.TrackingActivities;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.MainActivity;
import com.syrivan.skitudelibrary.Maps.CustomLayerMap;
import com.syrivan.skitudelibrary.Profile.MyBratadex.WelcomeMyBratadex;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemTypeRoute;
import com.syrivan.skitudelibrary.Routes.RouteMapGlobalvariables;
import com.syrivan.skitudelibrary.Tracking.TrackingService;
import com.syrivan.skitudelibrary.Utils.Connections;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Besides being the map screen, it is its own map callback, its own sensor listener for the
 * heading, and the callback TrackTypesDialog uses to report the chosen activity type.
 */
public class Tracker extends CustomLayerMap implements OnMapReadyCallback, SensorEventListener, TrackTypesDialog.TypeTrackSelectedCallback {

    RelativeLayout relativeStart;
    /**
     * Panel with the restart and finish controls; only setPausedTrackUI makes it visible, and the
     * start and running states hide it.
     */
    protected LinearLayout relativeTrackPuased;

    protected TextView label_distance_value;
    protected TextView label_speed_value;

    TextView textChrono;
    TextView speed_value;
    TextView distance_value;

    protected LinearLayout layoutValues;

    protected RelativeLayout btnCamera;
    protected ImageView imageCamera;
    protected RelativeLayout btnStart;
    protected RelativeLayout btnPause;
    protected RelativeLayout btnStop;

    protected MapView mapView;

    protected ImageButton buttonMyPosition;
    protected ImageButton buttonLayers;

    protected RelativeLayout coundownLayout;

    /**
     * Holds every Polyline that drawPolyLine adds to the map, so removePolylines can take them off
     * and empty the list when a track is reset.
     */
    ArrayList<Polyline> polylines;
    PolylineOptions polylineOptions;
    /**
     * Points gathered by the two-location drawPolyLine, where a start point is added only if it is
     * not already in the list.
     */
    ArrayList<LatLng> polylinesSegments;
    /**
     * Countdown shown before tracking starts; actionOnFinishedCountdown cancels it and sets it
     * back to null.
     */
    protected CountDownTimer timer;

    TextView velocitat_mitjana;
    TextView velocitat_mitjana_label;
    TextView max_speed;
    TextView mean_incline_up;
    TextView desnivel_positivo;
    TextView desnivel_negativo;

    protected Sensor accelerometerSensor;
    protected Sensor magneticSensor;
    protected SensorManager mSensorManager;
    /**
     * Last location known to this screen, taken either from the map's own location callback or
     * from the shared last location in Globalvariables.
     */
    Location mLocation;
    protected long mLastLocationMillis;

    //Buttons
    protected RelativeLayout btnRestart;

    ImageView trackTypeImage;
    /**
     * Copied from the "speaked" extra of each broadcast; when it is true, afterSpeak runs.
     */
    protected boolean speaked = false;
    /**
     * Copied from the "paused" extra of each broadcast, and it decides between the paused and the
     * running button layout.
     */
    protected boolean trackerPaused = false;

    /**
     * Unit labels picked once in onCreate from the unit-system preference: metric gives km/h, m
     * and km, and any other value gives mph, ft and miles.
     */
    String kilometersOrMileUnit;
    String speedUnit;
    String metersOrFtUnit;

    protected String trackTypeSelected;
    /**
     * One of "A", "B" or "C". It picks which extra statistics the broadcast receiver and
     * resetTrackValues touch, and it is sent to SaveTrackActivity together with trackTypeSelected.
     */
    protected String layout_type;

    /**
     * Runs the GPS watchdog that onMapReady creates; onDestroy clears its queue so the runnable
     * that keeps rescheduling itself stops.
     */
    protected Handler handler;
    private BroadcastReceiver powerSaveModeReceiver;
    /**
     * True until the first broadcast that is not a stop arrives. That broadcast calls
     * setCronoAndUI and may center the map, and later ones skip this step.
     */
    boolean fragmentRecentlyCreated = true;

    /**
     * Read from the "mustCenterMap" fragment argument; when it is true, the first broadcast with
     * data moves the camera to the reported lat and lon.
     */
    protected boolean mustCenterMap = false;

    /**
     * Compass azimuth in degrees, written by onSensorChanged and used as the camera bearing when
     * mapMode is 3.
     */
    protected float currentHeading = 0;
    /**
     * Distance from the latest broadcast. stopTracking compares it with zero to tell an empty
     * track from one worth saving.
     */
    protected float distance;
    /**
     * Latest accelerometer and magnetometer readings. Both must be non-null before a rotation
     * matrix is computed.
     */
    protected float mGravity[] = null;
    protected float mGeomagnetic[] = null;

    /**
     * Wall-clock time of the last EventBus location event. It starts at 0, so the watchdog shows
     * the GPS-error icon until the first event arrives.
     */
    protected long LastLocationTimeUpdate = 0;
    /**
     * Sets up state that outlives the view: clears the power-saving flags, gets the sensors, sets
     * the default zoom, picks the unit labels and, on Lollipop and later, listens for power-save
     * changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both global flags are reset here, so the power-save alert in onResume can show again
        // once for each new instance of this fragment.
        Globalvariables.setIsInPowerSavingMode(false);
        Globalvariables.setPowerSavingModeAlertShowed(false);

        fragmentRecentlyCreated = true;
        // getDefaultSensor returns null on devices that lack that sensor; onSensorChanged only
        // computes a heading after both readings have arrived.
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Zoom level that both setMapCenterTo and the follow-camera methods use.
        zoom = 17;
        polylines = new ArrayList<>();
        polylinesSegments = new ArrayList<>();

        if(SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem().equals("metric")){
            speedUnit = "km/h";
            metersOrFtUnit = "m";
            kilometersOrMileUnit = "km";
        }else{
            speedUnit = "mph";
            metersOrFtUnit = "ft";
            kilometersOrMileUnit = "miles";

        }

        // The receiver only ever sets the power-save flag to true, and only while attached. It is
        // unregistered in onDestroy.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            powerSaveModeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                    boolean isPowerSaveMode = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        isPowerSaveMode = pm.isPowerSaveMode();
                        if (isPowerSaveMode && isAdded()) {
                            Globalvariables.setIsInPowerSavingMode(true);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            activity.registerReceiver(powerSaveModeReceiver, filter);
        }
    }

    /**
     * Puts a LayoutTransition with a 600 ms duration on the statistics container, reusing the
     * container's own transition when it already has one.
     */
    private void animateButtonContainer(ViewGroup mList) {
        LayoutTransition transition = mList.getLayoutTransition();

        if (transition == null) {
            transition = new LayoutTransition();
        }

        transition.enableTransitionType(LayoutTransition.CHANGING);

        transition.disableTransitionType(LayoutTransition.CHANGING);

        transition.setDuration(600);
        mList.setLayoutTransition(transition);
    }


    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The toolbar home button acts like back: customOnBackPressed either lets the default handling
     * go on (panel already shown) or restores the panel and consumes the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id =  item.getItemId();

        if (id ==  android.R.id.home) {
            boolean hideTrackerMap = customOnBackPressed();
            if(!hideTrackerMap) {
                return super.onOptionsItemSelected(item);
            }else{
                return true;
            }
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The view is inflated and the MapView created only while the cached view is null, so a
     * fragment coming back from the back stack keeps its map. The title, layout and buttons are
     * set again on each call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cargar vista
            if (view == null) {
                // The "mustCenterMap" argument is read only on this first inflate; a reused view
                // keeps the value it had.
                view = inflater.inflate(R.layout.tracker, container, false);
                Bundle intentArguments = getArguments();
                if(intentArguments != null)
                {
                   mustCenterMap = intentArguments.getBoolean("mustCenterMap");
                }
                mapView = (MapView) view.findViewById(R.id.mapview);
                // MapView needs its lifecycle forwarded by hand: onCreate here, then the onResume,
                // onPause, onLowMemory and onDestroy overrides below.
                mapView.onCreate(savedInstanceState);
                mapView.getMapAsync(this);
            }

        activity.setTitle(R.string.SN_labTracker);
        // setLayout must come before setButtons, because setTypeTrack inside it finds
        // trackTypeImage, and setButtons only attaches the type dialog listener when that view is
        // non-null.
        setLayout();
        setButtons();
        Utils.setFontToViewOpenSansRegular(context, view);
        return view;
    }
    /**
     * Frees what onCreate and onMapReady set up: the MapView, the self-rescheduling GPS watchdog
     * and the power-save receiver. The field is set to null so the receiver is not unregistered
     * twice.
     */
    @Override
    public void onDestroy () {
        super.onDestroy();
        if(mapView != null)
        mapView.onDestroy();
        // Passing null removes every pending callback and message, which stops the watchdog
        // runnable from posting itself again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (powerSaveModeReceiver != null) {
            activity.unregisterReceiver(powerSaveModeReceiver);
            powerSaveModeReceiver = null;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new EventBusEvents.UpdateLocationUpdates(4, 2000, 2000, 100));
    }
    /**
     * Undoes onStart and the receiver registration from onResume or startTracker, so no broadcast
     * touches the views while the screen is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(trackerInfo);
        EventBus.getDefault().unregister(this);
    }
    /**
     * Resumes the MapView, starts the two sensor listeners for the heading, registers the
     * broadcast receiver, and shows the battery-saver alert at most once for each fragment
     * instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        // Get updates from the accelerometer and magnetometer at a constant rate.
        mSensorManager.registerListener(this, magneticSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, accelerometerSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        // This is only checked outside onReceive, so the receiver is registered on each resume;
        // onStop unregisters it.
        if (!trackerInfo.isOrderedBroadcast()) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                    trackerInfo, new IntentFilter("trackerInfo")
            );
        }

        // The flag is set by the power-save receiver from onCreate. Setting the shown flag right
        // after the alert keeps later resumes from showing it again.
        if(Globalvariables.isIsInPowerSavingMode() && !Globalvariables.isPowerSavingModeAlertShowed()) {
            showAlertPowerSaveMode(getString(R.string.ALERT_ANDROID_BATTERY_SAVE_TRACKING));
            Globalvariables.setPowerSavingModeAlertShowed(true);
        }
    }

    /**
     * Returns false when the statistics panel is already visible, so the caller goes on with its
     * usual back handling. Otherwise it brings the panel back over the map and returns true to
     * consume the press.
     */
    @Override
    public boolean customOnBackPressed(){
        if(layoutValues.isShown()){
            return false;
        }else{
            hideMap();
            return true;
        }
    }

    /**
     * One unregisterListener call with no sensor argument removes this listener from both the
     * accelerometer and the magnetometer.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Remove sensor listeners to save power.
        mSensorManager.unregisterListener(this);

    }
    @Override
    public final void onLowMemory(){
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Picks the current activity type, its icon and its layout type from preferences. With no
     * stored "userLastActivity", winter season gives "ski" with layout "A" and any other season
     * gives "walking" with layout "B". Otherwise the stored activity is used with its stored
     * layout type, which defaults to "A".
     */
    public void setTypeTrack() {

        if (view != null) {
            trackTypeImage = (ImageView) view.findViewById(R.id.image_track_type);
            // The icon takes the winter or summer accent color; a missing "seasonMode" counts as
            // winter.
            if (SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) {
                trackTypeImage.setColorFilter(getResources().getColor(R.color.accent_color), PorterDuff.Mode.SRC_IN);
            } else {
                trackTypeImage.setColorFilter(getResources().getColor(R.color.accent_color_summer), PorterDuff.Mode.SRC_IN);
            }

            // Si no se ha seleccionado 1 actividad
            if (SharedPreferencesHelper.getInstance(context).getString("userLastActivity", "").isEmpty()) {
                if (SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) {
                    trackTypeSelected = "ski";
                    trackTypeImage.setImageResource(Utils.getTrackTypeIcon(trackTypeSelected, res, activity.getPackageName()));
                    layout_type = "A";
                } else {
                    trackTypeSelected = "walking";
                    trackTypeImage.setImageResource(Utils.getTrackTypeIcon(trackTypeSelected, res, activity.getPackageName()));
                    layout_type = "B";
                }
            } else {
                // The "ski" default here is only a fallback; this branch runs only when the stored
                // value is non-empty.
                trackTypeSelected = SharedPreferencesHelper.getInstance(context).getString("userLastActivity", "ski");
                trackTypeImage.setImageResource(Utils.getTrackTypeIcon(trackTypeSelected, res, activity.getPackageName()));
                layout_type = SharedPreferencesHelper.getInstance(context).getString("userLastActivityLayoutType", "A");
            }
        }
    }
    /**
     * Matches the buttons to the real service state. If TrackingService is running, the start
     * button is hidden and the last broadcast's paused flag picks the layout; if it is not
     * running, the start layout is shown.
     */
    public void setCronoAndUI() {
        if (Utils.isMyServiceRunning(TrackingService.class, activity)) {
            btnStart.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);

            if (trackerPaused) {
                setPausedTrackUI();
            } else {
                setRunningTrackUI();
            }
        } else {
            setStartTrackUI();
        }
    }
    /**
     * Animates the camera to the location at the current zoom without changing its bearing; used
     * when mapMode is 2.
     */
    protected void activateGpsFollowing(Location mlocation) {
        CameraUpdate center = CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(mlocation.getLatitude(), mlocation.getLongitude()))
                        .zoom(zoom)
                        .build());
        map.animateCamera(center);
    };
    /**
     * Same as activateGpsFollowing, but also turns the map to currentHeading so the map follows
     * the compass; used when mapMode is 3.
     */
    protected void activateGpsFollowingHeading(Location mlocation) {
        CameraUpdate center = CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(mlocation.getLatitude(), mlocation.getLongitude()))
                        .zoom(zoom)
                        .bearing(currentHeading)
                        .build());
        map.animateCamera(center);
    };

    /**
     * Finds the controls and wires their click handlers after the base class sets up its own
     * buttons. Each lookup is null-checked, so a layout without a given control still works.
     */
    @Override
    public void setButtons() {
    // Botons part superior dreta
        super.setButtons();
        buttonMyPosition = (ImageButton) view.findViewById(R.id.buttonMyPosition);

        if (buttonMyPosition != null) {
            buttonMyPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current mode to the base class, reloads the last shared location,
                    // and moves the camera there only when both coordinates are known.
                    changeMapGpsFollowingMode(mapMode);
                    myCurrentCoordinates();
                    if (lat != null && lon != null) {
                        setMapCenterTo(lat, lon);
                    }
                }});
        }

        relativeStart = (RelativeLayout) view.findViewById(R.id.relativeStart);

        imageCamera = (ImageView) view.findViewById(R.id.image_camera);
        if(imageCamera != null){
            if(SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) {
                imageCamera.setColorFilter(getResources().getColor(R.color.accent_color), PorterDuff.Mode.SRC_IN);
            }else{
                imageCamera.setColorFilter(getResources().getColor(R.color.accent_color_summer), PorterDuff.Mode.SRC_IN);
            }
        }
        btnCamera = (RelativeLayout) view.findViewById(R.id.btnCamera);
        if(btnCamera != null){
            btnCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                        // The camera path needs high-accuracy GPS first; after that,
                        // MainActivity's storage permission request with code 3 is what goes on to
                        // open the camera, as the note below says.
                        if (!Connections.isGPSEnabledHighAccuracy(getActivity())) {
                            showGpsDialog();
                        } else {
                            try {
                            // El AskStoragePermission ja hauria de obrir la ventana de la camara.
                                   ((MainActivity) activity).askStoragePermission(3);
                            } catch (ActivityNotFoundException e) {
                            // display error state to the user
                                e.printStackTrace();
                                // If no activity can handle the request, the stack trace is logged
                                // and a short toast is shown instead of crashing.
                                Toast.makeText(activity, R.string.rss_not_available, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            });
        }

        relativeTrackPuased = (LinearLayout) view.findViewById(R.id.relativeTrackPuased);

        // trackTypeImage is only non-null here if setTypeTrack already ran; the dialog reports the
        // user's pick back through onValuesSet.
        if(trackTypeImage != null){
            trackTypeImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    TrackTypesDialog dialog = new TrackTypesDialog();
                    dialog.show(getFragmentManager(),"trackTypesDialogFragment");
                    dialog.setInterface(Tracker.this);
                }
            });
        }

        btnPause = (RelativeLayout) view.findViewById(R.id.btnPause);

        if(btnPause != null){
            // The pause button starts hidden; setRunningTrackUI and setCronoAndUI show it once the
            // service is running.
            btnPause.setVisibility(View.GONE);
            btnPause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pauseService();
                }
            });

        }
        btnStart = (RelativeLayout) view.findViewById(R.id.btnStart);
        if(btnStart != null){
            btnStart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Start needs high-accuracy GPS and then canStartTracker to pass. startTracker
                    // only begins the countdown; the service itself is started when the countdown
                    // finishes.
                    if (!Connections.isGPSEnabledHighAccuracy(activity)) {
                        showGpsDialog();
                    }else if(canStartTracker()) {

                        startTracker();
                    }
                }
            });
        }
        buttonMyPosition = (ImageButton)view.findViewById(R.id.buttonMyPosition);
        buttonLayers = (ImageButton)view.findViewById(R.id.buttonLayers);
        btnRestart = (RelativeLayout) view.findViewById(R.id.btnReStart);

        // The restart button in the paused panel sends the same "pause" order as the pause button.
        if(btnRestart != null){
            btnRestart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pauseService();
                }
            });

        }
        btnStop = (RelativeLayout) view.findViewById(R.id.btnFinish);
        if(btnStop != null){
            btnStop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stopping asks for confirmation first. Confirming ends the session through
                    // stopTracking and then resets the buttons to the start layout; cancelling
                    // changes nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.ALERT_TRACKER_STOP));
                    builder.setCancelable(true);

                    // Add the buttons
                    builder.setPositiveButton(getString(R.string.ALERT_TRACKER_STOP_YES), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            stopTracking();
                            setStartTrackUI();
                        }
                    })
                            .setNegativeButton(getString(R.string.LAB_CANCEL), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.show();
                }
            });
        }
    }

    /**
     * Runs every check without stopping at the first failure, so more than one prompt can appear
     * at once. It returns false if battery saver is on, if the app is not exempt from battery
     * optimization, or if no "username" is stored, and true only when all three pass.
     */
    public boolean canStartTracker(){
        boolean can_start = true;
        PowerManager pm = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        boolean isPowerSaveMode = false;
        // Battery saver can only be checked on Lollipop and later; on older versions this check
        // always passes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isPowerSaveMode = pm.isPowerSaveMode();

            if (isPowerSaveMode) {
                can_start = false;
                showAlertPowerSaveMode(getString(R.string.ALERT_ANDROID_BATTERY_SAVE));
            }
        }

        // On Marshmallow and later, the app must be exempt from battery optimization. If not, a
        // dialog offers to open the system settings for that exemption.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Intent power_intent = new Intent();
            String packageName = activity.getPackageName();
            PowerManager pm_version = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (!pm_version.isIgnoringBatteryOptimizations(packageName)) {
                // Optimizando dades.
                can_start = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.AlertGPSTitle);
                builder.setMessage(getString(R.string.ALERT_ANDROID_BATTERY_OPTIMIZATION));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.ALERT_ANDROID_BUTTON_GO),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent power_usage_intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                startActivityForResult(power_usage_intent, 0);
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        }

        // An empty stored username blocks the start and replaces the main container with the
        // welcome fragment.
        String trackerUsername = SharedPreferencesHelper.getInstance(context).getString("username", "");
        if(trackerUsername.isEmpty()){
            can_start = false;
            WelcomeMyBratadex myFragment = new WelcomeMyBratadex();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, myFragment, "fragmentWelcomeBratadex");
            transaction.commit();
        }
        return can_start;
    }


    /**
     * Unregistering first means the receiver is never registered twice, which would deliver each
     * broadcast twice. LocalBroadcastManager ignores unregistering a receiver it does not hold.
     */
    public void startTracker() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(trackerInfo);
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                trackerInfo, new IntentFilter("trackerInfo")
        );
        showCountdown();
    }

    /**
     * Shows the countdown overlay and starts a 5500 ms timer that ticks every 1000 ms. While it
     * runs, the window is marked not touchable, so the user cannot tap other controls.
     */
    public void showCountdown(){

            // This flag stays set until actionOnFinishedCountdown clears it.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            coundownLayout = (RelativeLayout) view.findViewById(R.id.coundownLayout);
            coundownLayout.setVisibility(View.VISIBLE);

            /* La cuenta atrás es de 5500 milisegundos, a intervalos de 1000 milisegundos */
            timer = new CountDownTimer(5500L, 1000L) {

                // The label starts at 5 and drops by one on each tick, so it shows 5, then 4, and
                // so on as the timer runs.
                int currentSec = 5;
                TextView textCountDown = (TextView) view.findViewById(R.id.countdown_label);

                public void onTick(long millisUntilFinished) {
                    /* Cada vez que pasa un segundo */
                    textCountDown.setText(currentSec+""); //Set decremented variable to textView, each tick represents seconds passed
                    currentSec--;
                }

                public void onFinish() {
                    /* Cuando se termina la cuenta */
                    actionOnFinishedCountdown();
                }
            }.start(); /* Empezamos la cuenta atrás */
    }

    /**
     * Finishes the countdown: stops and releases the timer, lets the window take touches again,
     * hides the overlay, then starts the service and shows the running buttons. Being protected,
     * it can also be called before the timer ends, which is why the timer is cancelled here.
     */
    protected void actionOnFinishedCountdown() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Without this, the screen would stay unresponsive after the countdown, since
        // showCountdown set FLAG_NOT_TOUCHABLE.
        activity.getWindow().clearFlags (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if (coundownLayout != null) {
            coundownLayout.setVisibility(View.GONE);
        }
        // "tracker" goes to TrackingService as the notificationType extra.
        startService("tracker");
        setRunningTrackUI();

    }
    /**
     * Shows a cancelable dialog with the given message and a single OK button that closes it.
     */
    private void showAlertPowerSaveMode(String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.AlertGPSTitle);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.LAB_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }
    /**
     * Hides the countdown overlay left in the layout, picks the activity type, and then builds the
     * statistics panel.
     */
    protected void setLayout() {
        RelativeLayout coundownLayout = (RelativeLayout) view.findViewById(R.id.coundownLayout);
        coundownLayout.setVisibility(View.GONE);

        setTypeTrack();
        setCommonPartLayout();
    }

    /**
     * Rebuilds the statistics panel from tracking_values and looks up its value views again. The
     * views are removed before inflating, so calling this again, as onValuesSet does, replaces the
     * panel instead of stacking a second copy.
     */
    protected void setCommonPartLayout() {

        layoutValues = (LinearLayout) view.findViewById(R.id.layout_values);
        layoutValues.removeAllViews();
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout_route_common = inflater.inflate(R.layout.tracking_values, null);
        layoutValues.addView(layout_route_common);
        animateButtonContainer(layoutValues);

        // These fields must be looked up again after each rebuild, because the old views were
        // removed from the layout.
        textChrono = (TextView) view.findViewById(R.id.textViewCrono);
        label_speed_value = (TextView) view.findViewById(R.id.speed_label);
        label_distance_value = (TextView) view.findViewById(R.id.distance_label);
        speed_value = (TextView) view.findViewById(R.id.speed_value);
        distance_value = (TextView) view.findViewById(R.id.distance_value);

        max_speed = (TextView) view.findViewById(R.id.max_speed);
        mean_incline_up = (TextView) view.findViewById(R.id.mean_incline_up);
        desnivel_positivo = (TextView) view.findViewById(R.id.desnivel_positivo);
        desnivel_negativo = (TextView) view.findViewById(R.id.desnivel_negativo);
        velocitat_mitjana = (TextView) view.findViewById(R.id.mean_speed);
        velocitat_mitjana_label = (TextView) view.findViewById(R.id.mean_speed_text);
        TextView velocitat_mitjana_label_text = (TextView) view.findViewById(R.id.avg_speed_label);
        TextView label_neg = (TextView) view.findViewById(R.id.label_height_diff_neg);
        TextView label_paos = (TextView) view.findViewById(R.id.label_height_diff_pos);
        TextView label_max_speed = (TextView) view.findViewById(R.id.label_max_speed);


    }
    /**
     * Opens SaveTrackActivity with the activity type and layout type as extras, then clears the
     * map and the shown values for the next session.
     */
    protected void showTrackRecollirDadesDialog(){

        Bundle args = new Bundle();
        args.putString( "trackTypeSelected", trackTypeSelected);
        args.putString( "layoutType", layout_type);

        Intent intent = new Intent(activity, SaveTrackActivity.class);
        intent.putExtras(args);
        startActivity(intent);

        resetTrackValues();
    }
    /**
     * Stops listening for broadcasts before sending the stop order, so no further update can
     * overwrite the values. The last distance received then decides what happens next.
     */
    protected void stopTracking(){
        // Save track

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(trackerInfo);
        stopService();

        // Zero distance means nothing was recorded: an empty-track dialog is shown and the screen
        // is reset without opening the save screen.
        if(distance == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.AlertGPSTitle);
            builder.setMessage(R.string.EmptyTrack);
            builder.setCancelable(true);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            resetTrackValues();

        }else{

            showTrackRecollirDadesDialog();
        }

    }
    /**
     * Formats with the pattern "#" to drop the fraction and parses the result back. DecimalFormat
     * rounds half-even by default, so 2.5 gives 2.0 and 3.5 gives 4.0.
     */
    double roundNoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#");
        return Double.valueOf(twoDForm.format(d));
    }
    /**
     * Starts TrackingService with a notificationType extra; called with "tracker" when the
     * countdown ends.
     */
    public void startService(String type_notification) {
        Intent intentProgressBarService = new Intent(activity, TrackingService.class);
        intentProgressBarService.putExtra("notificationType", type_notification);
        activity.startService(intentProgressBarService);
    }
    /**
     * Sends the stop order through startService with order "stop", the same route pauseService
     * uses for "pause".
     */
    public void stopService() {
        Intent intentProgressBarService = new Intent(activity, TrackingService.class);
        intentProgressBarService.putExtra("order", "stop");
        activity.startService(intentProgressBarService);
    }
    public void pauseService() {
        Intent intentProgressBarService = new Intent(activity, TrackingService.class);
        intentProgressBarService.putExtra("order", "pause");
        activity.startService(intentProgressBarService);
    }
    /**
     * Handles the service's "trackerInfo" broadcasts, its only source of session data. It updates
     * the clock and the state flags, stops everything if the route is finished, fills in the
     * statistics for the current layout type, switches between paused and running buttons, and
     * redraws the path while recording.
     */
    protected BroadcastReceiver trackerInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Broadcast", "onReceive");
            // Get extra data included in the Intent
            String resultCount = intent.getExtras().getString("tiempo");
            textChrono.setText(resultCount);
            trackerPaused = intent.getExtras().getBoolean("paused");

            speaked = intent.getExtras().getBoolean("speaked");
            if(speaked){
                afterSpeak();
            }

            // The speed falls back in two steps: "speed" if present, otherwise "uncertain_speed",
            // otherwise "0".
            String last_speed = intent.getExtras().getString("uncertain_speed","0");
            String actual_speed = intent.getExtras().getString("speed", last_speed);
            distance = intent.getExtras().getFloat("distance");
            String distanciaString = intent.getExtras().getString("distanciaString");

            // Height differences and mean incline arrive as doubles and are cut to whole numbers,
            // so 123.9 becomes 123.
            int heightDiffPos = (int) intent.getExtras().getDouble("heightDiffPos");
            int heightDiffNeg = (int) intent.getExtras().getDouble("heightDiffNeg");
            int meanInclineAscend = (int) intent.getExtras().getDouble("meanInclineAscend");
            float maxSpeed = intent.getExtras().getFloat("maxSpeed");
            double meanSpeed = intent.getExtras().getFloat("meanSpeed");

            // A finished route ends the session before any view is updated; stopTracking also
            // unregisters this receiver.
            if (RouteMapGlobalvariables.isRouteFinished()) {
                stopTracking();
                return;
            }
            if (isAdded()) {

                // A "stoped" broadcast resets the buttons to the start layout and unregisters this
                // receiver, so no more updates are handled.
                Boolean habbiamati  =  intent.getExtras().getBoolean("stoped");
                if(!habbiamati) {

                    label_speed_value.setText(getString(R.string.LAB_TRACKER_STATISTICS_CURRENT_SPEED) + " " + speedUnit);

                    if(actual_speed != null && speed_value != null){
                        // The converter returns the number as first and the unit as second; only
                        // the number is shown here, because the unit is part of the label text
                        // above.
                        Pair<String, String> pairSpeedString = UnitConverter.getSpeedWithCurrentUnitSystem(Double.valueOf(actual_speed), SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                        speed_value.setText(pairSpeedString.first);
                        Log.i("General", "Speed: "+ pairSpeedString.first);
                    }

                    if(distanciaString != null && distance_value != null){
                        Pair<String, String> pairDistanceString = UnitConverter.getDistanceWithCurrentUnitSystem(Double.valueOf(distanciaString), SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                        distance_value.setText(pairDistanceString.first);
                        // Only the first space in the unit part is removed before it is shown, so
                        // a unit written as " km" shows as "km".
                        label_distance_value.setText(pairDistanceString.second.replaceFirst(" ",""));
                    }else{
                        // Without a distance string, the label falls back to the meters-or-feet
                        // unit picked in onCreate.
                        label_distance_value.setText(metersOrFtUnit);
                    }

                    if (velocitat_mitjana != null) {
                        Pair<String, String> pairMeanSpeedString = UnitConverter.getSpeedWithCurrentUnitSystem(meanSpeed, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                        velocitat_mitjana.setText(pairMeanSpeedString.first);

                        velocitat_mitjana_label.setText(getString(R.string.LAB_TRACKER_STATISTICS_AVG_SPEED) + " " + pairMeanSpeedString.second);
                    }

                    // Layout A shows descent and top speed; B shows ascent and descent; C shows
                    // ascent and mean incline as a whole percent. Any other value updates none of
                    // these extra fields.
                    if (layout_type.equals("A")) {

                        if (desnivel_negativo != null) {
                            Pair<String, String> pairHeightDiffNegString = UnitConverter.getSkiableDropWithCurrentUnitSystem(heightDiffNeg, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                            desnivel_negativo.setText(pairHeightDiffNegString.first);
                        }
                        if (max_speed != null) {
                            Pair<String, String> pairMaxSpeedString = UnitConverter.getSpeedWithCurrentUnitSystem(maxSpeed, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                            max_speed.setText(pairMaxSpeedString.first);
                        }

                    }
                    else if (layout_type.equals("B")) {
                        if (desnivel_positivo != null) {
                            Pair<String, String> pairHeightDiffPosString = UnitConverter.getSkiableDropWithCurrentUnitSystem(heightDiffPos, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                            desnivel_positivo.setText(pairHeightDiffPosString.first);
                        }
                        if (desnivel_negativo != null) {
                            Pair<String, String> pairHeightDiffNegString = UnitConverter.getSkiableDropWithCurrentUnitSystem(heightDiffNeg, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                            desnivel_negativo.setText(pairHeightDiffNegString.first);
                        }
                    } else if (layout_type.equals("C")) {
                        if (desnivel_positivo != null) {
                            Pair<String, String> pairHeightDiffPosString = UnitConverter.getSkiableDropWithCurrentUnitSystem(heightDiffPos, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                            desnivel_positivo.setText(pairHeightDiffPosString.first);
                        }
                        if (mean_incline_up != null) {
                            mean_incline_up.setText(String.valueOf(meanInclineAscend) + "%");
                        }
                    }

                    // The reported position is kept in the base-class lat and lon, which the
                    // my-position button and the first-data centering both use.
                    lat = intent.getExtras().getDouble("lat");
                    lon = intent.getExtras().getDouble("lon");

                    if (trackerPaused) {
                        setPausedTrackUI();
                    } else {
                        setRunningTrackUI();
                    }

                    // La primera vegada que arriben dades s'actualitza la UI i, si cal, es centra el mapa
                    if (fragmentRecentlyCreated) {
                        setCronoAndUI();
                        fragmentRecentlyCreated = false;
                        if (mustCenterMap) {
                            setMapCenterTo(lat, lon);
                        }
                    }
                }else{
                    setStartTrackUI();
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(trackerInfo);

                }
                // While the service is running and not paused, each broadcast adds a polyline
                // built from the whole shared list of tracker locations.
                if (Utils.isMyServiceRunning(TrackingService.class, activity) && trackerPaused == false) {
                    drawPolyLine();
                }

            }
        }
    };
    /**
     * Sets up the map once it is ready, centers it if a location is known, and starts a watchdog
     * that runs every 2.5 seconds. The watchdog shows the GPS-error icon when no location event
     * arrived for more than two whole seconds.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        boolean satellite = true;
        carregarMapa(googleMap, satellite);
        drawMapLines();
        createTileProvider();
        // Mode 3 makes the map's location callback follow the user with the compass bearing.
        mapMode = 3;
        myCurrentCoordinates();
        if (lat!=null && lon!=null) {
            setMapCenterTo(lat, lon);
        }
        // A later onMapReady (ChangedLocation asks for the map again while it is null) replaces
        // the watchdog instead of adding one on a handler that onDestroy no longer sees.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                long updateInterval = 2500;

                // Integer division drops milliseconds: 2999 ms gives 2 and leaves the icon alone,
                // while 3000 ms gives 3 and shows the error icon.
                long deltaTimeMill = System.currentTimeMillis() - LastLocationTimeUpdate;
                long time_since_last_update = deltaTimeMill / 1000;

                if(time_since_last_update>2) {
                    ImageButton gpsButton = (ImageButton) view.findViewById(R.id.gps_icon);
                    gpsButton.setVisibility(View.VISIBLE);
                    gpsButton.setImageResource(R.drawable.icon_android_gps_ko);
                }

                // The runnable reschedules itself and keeps running until onDestroy removes it.
                handler.postDelayed(this, updateInterval);
            }
        }, 2500);
    }
    /**
     * Hides the statistics panel to show the full map whenever the user taps the map or starts
     * moving the camera by a gesture.
     */
    @Override
    public void configureSlopesLiftsSelection(){
        if(map != null) {

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    if(layoutValues.isShown()){
                        showMap();
                    }
                }
            });

            map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    // Only moves started by a gesture (reason 1) hide the panel, so camera moves
                    // made by code, such as GPS following, leave it in place.
                    int REASON_GESTURE = 1;
                    if(reason==REASON_GESTURE) {
                        if(layoutValues.isShown()){
                            showMap();
                        }
                    }
                }
            });
        }

    }

    /**
     * Gives the screen to the map: the panel is hidden and the layers and my-position buttons
     * appear. hideMap does the reverse.
     */
    public void showMap(){
        layoutValues.setVisibility(View.GONE);
        buttonLayers.setVisibility(View.VISIBLE);
        buttonMyPosition.setVisibility(View.VISIBLE);
    }

    public void hideMap(){
        layoutValues.setVisibility(View.VISIBLE);
        buttonLayers.setVisibility(View.GONE);
        buttonMyPosition.setVisibility(View.GONE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    /**
     * Keeps the latest reading of each sensor and, once both exist, turns them into an azimuth. If
     * getRotationMatrix fails, as it can when the device is in free fall, the previous heading is
     * kept.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The sensor type (as defined in the Sensor class).
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The event's values array is stored as it is, not copied.
            mGravity = sensorEvent.values;
        }

        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = sensorEvent.values;
        }

        if (mGravity != null && mGeomagnetic != null) {

            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                // The azimuth from getOrientation is in radians, from -π to π, and is turned into
                // degrees below, so π/2 ≈ 1.5708 becomes about 90.
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // at this point, orientation contains the azimuth(direction), pitch and roll values.
                // Convert rad to deg
                currentHeading = orientation[0]*360/(2*3.14159f);
            }
        }
    }

    /**
     * Receives EventBus location events while registered between onStart and onStop. It stamps the
     * time for the watchdog, shows the GPS-ok icon, and asks for the map again if it is still
     * missing.
     */
    @Subscribe
    public void ChangedLocation(EventBusEvents.LocationChanged event) {
        LastLocationTimeUpdate = System.currentTimeMillis();
        ImageButton gpsButton = (ImageButton) view.findViewById(R.id.gps_icon);
        gpsButton.setVisibility(View.VISIBLE);
        gpsButton.setImageResource(R.drawable.icon_android_gps_ok);

        // With the map still null, getMapAsync leads to onMapReady again, which replaces the
        // watchdog handler as its own comment explains.
        if(map == null){
            mapView.getMapAsync(this);
        }
    }
   /**
    * Sets up the map only when fine location permission is granted; without it the map is not
    * assigned here and none of the setup runs. The second parameter is not read here.
    */
   @SuppressWarnings("deprecation")
    @Override
    public void carregarMapa(GoogleMap googleMap, boolean usePenya) {

        boolean permission_loc_granted = PermissionsHelper.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, activity);

        if (permission_loc_granted) {

            this.map = googleMap;
            polylineOptions = new PolylineOptions();

            if (map != null) {

                // A 150-pixel bottom padding moves the map's controls and camera target up by that
                // amount.
                map.setPadding(0, 0, 0, 150);

                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                if (PermissionsHelper.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, activity)) {
                    map.setMyLocationEnabled(true);
                }

                // Boto per centrar mapa desabilitat
                map.getUiSettings().setMyLocationButtonEnabled(false);

                myCurrentCoordinates();

                if (mLocation != null) {
                    setMapCenterTo(lat, lon);
                }

                // Each location the map reports is stored with its elapsed-realtime time. Mode 2
                // then follows the user without rotating, mode 3 follows with the compass bearing,
                // and any other mode leaves the camera where it is.
                map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {


                    @Override
                    public void onMyLocationChange(Location location) {
                        Log.i("LOCATION", "onMyLocationChange");
                        if (Utils.isMyServiceRunning(TrackingService.class, activity)) {
                            if (trackerPaused) {
                            } else {

                            }
                        }

                        mLocation = location;
                        mLastLocationMillis = SystemClock.elapsedRealtime();

                        if (map != null && location != null) {
                            if (mapMode == 2) {
                                activateGpsFollowing(location);
                            } else if (mapMode == 3) {
                                activateGpsFollowingHeading(location);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds one polyline through every location in the shared tracker list and keeps it in
     * polylines. It needs a ready map, since map.addPolyline is called directly.
     */
    public void drawPolyLine(){

        PolylineOptions rectOptions = new PolylineOptions();
        rectOptions.addAll(Globalvariables.getArrayLocationsTracker());
        rectOptions.width(8).color(ContextCompat.getColor(activity, R.color.map_polyline));
        rectOptions.zIndex(300.0F);
        Polyline polyline = map.addPolyline(rectOptions);
        polylines.add(polyline);

    }
    /**
     * Draws a single two-point segment. For A→B then B→C, polylinesSegments becomes [A, B, C],
     * because B is not added a second time as a start point.
     */
    public void drawPolyLine(Location start, Location end)  {

        PolylineOptions rectOptions = new PolylineOptions();
        ArrayList<LatLng> segment = new ArrayList<>();
        LatLng startLatLng = new LatLng(start.getLatitude(),start.getLongitude());
        LatLng endLatLng = new LatLng(end.getLatitude(),end.getLongitude());
        segment.add(startLatLng);
        segment.add(endLatLng);

        if(polylinesSegments != null && !polylinesSegments.contains(startLatLng)){
            polylinesSegments.add(startLatLng);
        }
        polylinesSegments.add(endLatLng);
        rectOptions.addAll(segment);
        rectOptions.width(8).color(ContextCompat.getColor(activity, R.color.map_polyline));
        rectOptions.zIndex(300.0F);
        Polyline polyline = map.addPolyline(rectOptions);
        polylines.add(polyline);

    }
    /**
     * Copies the shared last location into lat and lon. When no location exists yet, the earlier
     * coordinates stay as they were.
     */
    public void myCurrentCoordinates() {
        mLocation = Globalvariables.getmLastLocation();

        if (mLocation != null) {
            lat = mLocation.getLatitude();
            lon = mLocation.getLongitude();
        }

    }
    /**
     * Jumps the camera at once to the point at the current zoom. Before the map is ready it does
     * nothing.
     */
    @Override
    public void setMapCenterTo(double myLatitude, double myLongitude) {
        Log.i("POISFRAGMENTMAP", "setMapCenterTo: ");
        LatLng myPosition = new LatLng(myLatitude, myLongitude);
        CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(myPosition, zoom);
        if (map != null) {
            if (cameraPosition != null) {
                map.moveCamera(cameraPosition);
            }
        }
    }
    /**
     * Shows the layout before a session: start button and type icon visible, pause and camera
     * hidden, and the clock and main values reset to their zero text.
     */
    public void setStartTrackUI() {
        btnStart.setVisibility(View.VISIBLE);
        relativeTrackPuased.setVisibility(View.GONE);

        textChrono.setText("00:00:00");
        speed_value.setText("0,00");
        distance_value.setText("0,00");
        velocitat_mitjana.setText("0,00");
        btnPause.setVisibility(View.GONE);
        btnCamera.setVisibility(View.GONE);
        trackTypeImage.setVisibility(View.VISIBLE);
    }
    /**
     * Paused layout: the restart and finish panel plus the camera button are shown, and the start
     * and pause buttons and the type icon are hidden.
     */
    public void setPausedTrackUI() {
        btnStart.setVisibility(View.GONE);
        relativeTrackPuased.setVisibility(View.VISIBLE);
        btnCamera.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.GONE);

        trackTypeImage.setVisibility(View.GONE);

    }
    /**
     * Running layout: pause and camera buttons are shown, and start, the paused panel and the type
     * icon are hidden, so the type cannot change during a session.
     */
    public void setRunningTrackUI() {
        btnStart.setVisibility(View.GONE);
        relativeTrackPuased.setVisibility(View.GONE);
        btnCamera.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.VISIBLE);
        trackTypeImage.setVisibility(View.GONE);
    }
    public void setStopTrackUI() {
    }

    /**
     * Removes each stored polyline from the map, then empties the list so the same polylines are
     * not removed again.
     */
    public void removePolylines() {
        for(Polyline polyline : polylines)
        {
            polyline.remove();
        }
        polylines.clear();
    }
    /**
     * Prepares for a new session. map.clear removes every overlay on the map, the stored polylines
     * are removed and forgotten, and the value fields for the current layout type go back to zero.
     */
    public void resetTrackValues() {

        if(map != null) {
            map.clear();
        }
        polylineOptions = null;
        polylineOptions = new PolylineOptions();
        removePolylines();

        distance_value.setText("0");

        if(textChrono != null){
            textChrono.setText("00:00:00");
        }
        if(velocitat_mitjana != null){
            velocitat_mitjana.setText("0");
        }

        // It resets only the same fields the broadcast receiver fills for each layout type.
        if (layout_type.equals("A")) {

            if(desnivel_negativo != null){
                desnivel_negativo.setText("0");
            }
            if(max_speed != null) {
                max_speed.setText("0");
            }

        }
        else if (layout_type.equals("B")) {
            if(desnivel_positivo != null){
                desnivel_positivo.setText("0");
            }
            if(desnivel_negativo != null){
                desnivel_negativo.setText("0");
            }
        } else if (layout_type.equals("C")) {
            if(desnivel_positivo != null){
                desnivel_positivo.setText("0");
            }
            if(mean_incline_up != null){
                mean_incline_up.setText("0%");
            }
        }
    }
    /**
     * Called by TrackTypesDialog with the chosen item. It updates the type, icon and layout type,
     * then rebuilds the statistics panel so the next broadcasts fill in the new layout's fields.
     */
    @Override
    public void onValuesSet(ItemTypeRoute item) {
        trackTypeSelected = item.getType();
        trackTypeImage.setImageResource(Utils.getTrackTypeIcon(trackTypeSelected, res, activity.getPackageName()));
        layout_type = item.getLayout();
        setCommonPartLayout();

    }
    /**
     * Hook called when a broadcast has "speaked" set to true; it does nothing here, so a subclass
     * can override it.
     */
    protected void afterSpeak(){
    }
}
