/*
 * Runs a started foreground service that guides the user along a computed route of slopes, lifts
 * and connecting stretches, speaking instructions through TextToSpeech. onCreate loads slope,
 * lift, node and POI data from the databases, builds segments between consecutive nodes, connects
 * to Google Play location services and shows a notification. Start intents start the navigator,
 * stop it, replay the current instruction or recalculate the route, and initNavigator turns
 * Globalvariables coordinates into a Direction list through NavigatorHelper. Each location fix
 * picks the stage holding the nearest route point, speaks when the stage advances, recalculates
 * after repeated off-route fixes and announces arrival. directionList, currentDirectionIndex, both
 * locations and the ready and routeFound flags are shared by these paths, and every change is
 * posted over EventBus for the UI.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.POIs.InstalationItem;
import com.syrivan.skitudelibrary.POIs.ItemLine;
import com.syrivan.skitudelibrary.POIs.ItemPisteNode;
import com.syrivan.skitudelibrary.POIs.LayerItem;
import com.syrivan.skitudelibrary.POIs.PointSegment;
import com.syrivan.skitudelibrary.POIs.Segment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.RouteMapGlobalvariables;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is its own fused-location listener, Play services connection callback and
 * TextToSpeech init listener, so `this` is what buildGoogleApiClient, startLocationUpdates and
 * loadDirections register.
 */
public class NavigatorService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener {
    private final String TAG = "Navigator";
    Context context;
    private Resources resources;

    private GoogleApiClient mapGoogleApiClient;
    private ArrayList<InstalationItem> arraySlopesLifts;
    /**
     * Keys are the node-list index of each segment's first node, so the keys have gaps wherever
     * two neighbouring nodes belong to different pistes.
     */
    private SparseArray<Segment> arraySlopesLiftsSegments;
    private ArrayList<ItemLine> slopeLiftsLines = new ArrayList<>();
    private ArrayList<InstalationItem> arrayPois = new ArrayList<>();
    private NavigatorHelper navigatorHelper;

    private LocationRequest mLocationRequest;
    /**
     * previousLocation is the fix before the latest one; with myLocation it gives the direction of
     * travel used by getOrientationFromUserToPoint.
     */
    private Location myLocation = null, previousLocation = null;
    /**
     * Counts consecutive fixes farther than 60 m from every remaining route point; getCurrentStep
     * resets it on a closer fix and recalculates the route when it reaches 5.
     */
    private int nLocationsOutCurrentStage = 0;
    private TextToSpeech speaker;
    /**
     * ready is set only by onInit once a language is accepted; speakerEnabled is set by every
     * onStartCommand call.
     */
    private boolean ready = false, speakerEnabled = false;

    /**
     * Replaced by each successful loadDirections; the index is reset to 0 there and otherwise only
     * moves forward in updateUserOnRoute.
     */
    private List<Direction> directionList;
    private int currentDirectionIndex = 0;
    private Timer repeatLastMessageTimer;
    /**
     * 30 × 1000 = 30000 ms, used both as the first delay and as the period of the repeat timer.
     */
    private static final int REPEAT_LAST_MESSAGE_INTERVAL = 30 * 1000;

    /**
     * Location intervals are in milliseconds; POINT_RADIUS is in meters, the same unit
     * Utils.distanceBetween is compared in.
     */
    private static final int TIME_BETWEEN_LOCATION_UPDATES = 1500;
    private static final int MINIMUM_TIME_BETWEEN_LOCATION_UPDATES = 1000;
    private static final double POINT_RADIUS = 30;

    /**
     * Its only assignment is to true, behind a check of its own value, so the arrival message is
     * spoken at most once per service instance.
     */
    private boolean destinationReached = false;
    /**
     * A destination coordinate of 0 counts as unset: initNavigator skips route calculation when
     * any coordinate is 0.
     */
    private double latDesti = 0, lonDesti = 0;
    /**
     * Compared with the localized current-location label to decide whether instructions are
     * measured from the live position or taken from stored stage distances.
     */
    private String nameOrigen = "";
    /**
     * Read from the real-time database and passed to the slope and lift queries.
     */
    private Map<Integer, Integer> openInstallationsReferences = new HashMap<>();
    //variables interficie
    boolean navigatorStarted = false, routeFound = false;

    /**
     * Filled from SetCurrentHeading events; 0 is treated as no compass heading available.
     */
    private float currentHeading = 0;

    @Override
    public void onCreate() {
        // Registration and connect come first; connect is asynchronous, so onConnected runs later
        // and may start the navigator before or after the data below is read.
        Log.i(TAG, "Service onCreate()");
        context = getApplicationContext();
        EventBus.getDefault().register(this);

        buildGoogleApiClient();
        mapGoogleApiClient.connect();

        resources = getResources();

        // The season mode, defaulting to "winter", is passed to the slope and lift queries.
        String currentSeason = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");

        openInstallationsReferences = DataBaseHelperBratadexRTDATA.getInstance(context).getOpenInstalationsReferences();
        LayerItem layerItemArray = DataBaseHelperBratadexPois_Dynamic.getInstance(context).getLayersFromDatabase();
        arraySlopesLifts = DataBaseHelperBratadexPois_Dynamic.getInstance(context).getSlopesFromDatabase(context, currentSeason, openInstallationsReferences);
        List<ItemPisteNode> slopeNodesArray = DataBaseHelperBratadexPois_Dynamic.getInstance(context).getSlopesNodesFromDatabase(arraySlopesLifts);
        slopeLiftsLines = DataBaseHelperBratadexPois_Dynamic.getInstance(context).getSlopesLines(context, layerItemArray);

        // The lift query receives the slope list and its result replaces arraySlopesLifts; the
        // lift node and line queries likewise receive the slope results, and only the lift node
        // list feeds the segments.
        arraySlopesLifts = DataBaseHelperBratadexPois_Dynamic.getInstance(context).getLiftsFromDatabase(context, currentSeason, openInstallationsReferences, arraySlopesLifts);
        List<ItemPisteNode> liftNodesArray = DataBaseHelperBratadexPois_Dynamic.getInstance(context).getLiftsNodesFromDatabase(arraySlopesLifts, slopeNodesArray);
        slopeLiftsLines = DataBaseHelperBratadexPois_Dynamic.getInstance(context).getLiftsLines(context, slopeLiftsLines, layerItemArray);

        arraySlopesLiftsSegments = makeSlopesLiftsSegments(liftNodesArray);

        // This start position is the last one stored globally; onConnected overwrites it with the
        // fused provider's last location.
        myLocation = Globalvariables.getmLastLocation();// la ultima posicion que tengo, actualizada desde el mapa. Nos ahorramos pedirla desde Google API

        arrayPois = DataBaseHelperBratadexPois_Dynamic.getInstance(context).getPoisFromDatabase(context);

        // Makes the service foreground right after the data has loaded.
        createNotification("navigator");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set on every start command, whichever branch follows.
        speakerEnabled = true;

        if ((intent.getStringExtra("notificationType") != null) && (intent.getStringExtra("notificationType").equals("navigator"))) {
            EventBus.getDefault().post(new EventBusEvents.SetNavigatorUi(arraySlopesLiftsSegments, arraySlopesLifts, arrayPois, slopeLiftsLines));
            initNavigator();
        } else if ((intent.getStringExtra("order") != null) && (intent.getStringExtra("order").equals("stop"))) {
            stopNavigator();
        } else if ((intent.getStringExtra("order") != null) && (intent.getStringExtra("order").equals("playIndicationsFromReplay"))) {
            Log.i(TAG, "playIndicationsFromReplay");
            playIndicationsFromReplay();
        } else if (((intent.getStringExtra("order") != null) && (intent.getStringExtra("order").equals("recalculate")))) {
            Log.i(TAG, "recalculate");
            initNavigator();
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is used only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service onDestroy");
        EventBus.getDefault().unregister(this);
        stopLocationUpdates();
        mapGoogleApiClient.disconnect();
        if (speaker != null) {
            speaker.stop();
            speaker.shutdown();
            speaker = null;
        }
        if (repeatLastMessageTimer != null) {
            repeatLastMessageTimer.cancel();
            repeatLastMessageTimer = null;
        }
        navigatorHelper = null;
        navigatorStarted = false;
    }

    private void stopLocationUpdates() {
        Log.i(TAG, "Service stopLocationUpdates");
        if (mapGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mapGoogleApiClient, this);
        }
    }

    /**
     * Registers this service for connection and failure callbacks and adds only the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Service buildGoogleApiClient");
        mapGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        Log.i(TAG, "Service startLocationUpdates");
        // Requests updates only on a connected client, and mLocationRequest must already exist;
        // onConnected calls createLocationRequest immediately before this.
        if (mapGoogleApiClient.isConnected()) {
            //noinspection MissingPermission
            LocationServices.FusedLocationApi.requestLocationUpdates(mapGoogleApiClient, this.mLocationRequest, this);
        }
    }

    protected void createLocationRequest() {
        Log.i(TAG, "Service createLocationRequest");
        // Asks for a fix about every 1500 ms, accepts them as often as every 1000 ms, with
        // high-accuracy priority.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(TIME_BETWEEN_LOCATION_UPDATES);
        mLocationRequest.setFastestInterval(MINIMUM_TIME_BETWEEN_LOCATION_UPDATES);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void initNavigator() {
        double myLatitude = 0.0d, myLongitude = 0.0d;

        // Demo mode takes fixed example origin and destination; otherwise the origin and
        // destination chosen by the user are read, and recalcularRuta writes the live position
        // into those same origin fields.
        if (Globalvariables.isNavigatorDemo()) {// El calculo es solo teorico
            myLatitude = Globalvariables.getexampleSourceLat();
            myLongitude = Globalvariables.getexampleSourceLon();
            latDesti = Globalvariables.getexampleDestLat();
            lonDesti = Globalvariables.getexampleDestLon();
            nameOrigen = Globalvariables.getexampleSourceName();
        } else {
            myLatitude = Globalvariables.getLatorigen();
            myLongitude = Globalvariables.getLonorigen();
            latDesti = Globalvariables.getLatdesti();
            lonDesti = Globalvariables.getLondesti();
            nameOrigen = Globalvariables.getNameorigen();
        }


        // Any coordinate equal to 0 is taken as unset and no route is built. navigatorStarted
        // becomes true when loadDirections returns without throwing, even if it found no route, so
        // onLocationChanged and onConnected stop retrying from then on.
        if ((myLatitude != 0) && (myLongitude != 0) && (latDesti != 0) && (lonDesti != 0)) {
            try {
                loadDirections(myLatitude, myLongitude, latDesti, lonDesti);//Leo las indicaciones de la DB
                navigatorStarted = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs each node with the next one when both have the same getIdPiste. Example: ids
     * [7,7,7,9,9] give segments at keys 0, 1 and 3, with none at key 2 because 7 and 9 differ. A
     * list with zero or one node gives an empty array, since the loop bound size−1 is then −1 or
     * 0.
     */
    public SparseArray<Segment> makeSlopesLiftsSegments(List<ItemPisteNode> liftNodesArray) {
        SparseArray<Segment> segments = new SparseArray<>();
        for (int i = 0; i < liftNodesArray.size() - 1; i++) {
            if (liftNodesArray.get(i).getIdPiste() == liftNodesArray.get(i + 1).getIdPiste()) {
                Segment segment = new Segment();
                segment.setA(liftNodesArray.get(i));
                segment.setB(liftNodesArray.get(i + 1));
                segments.put(i, segment);
            }
        }
        return segments;
    }

    protected void createNotification(String msg) {
        Log.i(TAG, "Service createNotification");
        // Intent to show map activity
        Intent intent = Utils.goToMainActivity(this, resources);
        // SINGLE_TOP reuses the activity if it is already on top, and the action string tells it
        // why it was opened.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(msg);
        // PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // stop intent to stop location update
        Intent stopIntent = new Intent(this, StopNavigatorReceiver.class);

        // The stop button in the notification broadcasts to StopNavigatorReceiver.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, stopIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
        NotificationCompat.Builder builder;

        // Notification channels exist from API 26; the channel is created with high importance and
        // attached to the builder before startForeground posts the notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.legal_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", name, importance);// The id of the channel.

            builder = new NotificationCompat.Builder(this, mChannel.getId())
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.icon_navigator_notification)
                    .addAction(R.drawable.ic_stop_black, getString(R.string.LAB_BUTTON_TRACKER_STOP), sender)
                    .setContentTitle(name)
                    .setContentText(getString(R.string.LAB_NAVIGATOR));
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            builder.setChannelId(mChannel.getId());
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            builder = new NotificationCompat.Builder(this)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.icon_navigator_notification)
                    .addAction(R.drawable.ic_stop_black, getString(R.string.LAB_BUTTON_TRACKER_STOP), sender)
                    .setContentTitle(getResources().getString(R.string.legal_name))
                    .setContentText(getString(R.string.LAB_NAVIGATOR));

        }
        builder.setContentIntent(pendingIntent);
        // Id 102 identifies this foreground notification; stopForeground(true) in stopNavigator
        // removes it.
        startForeground(102, builder.build());
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "Service onLocationChanged");
        // The previous fix must be kept before overwriting so the orientation code has two points
        // to compare.
        previousLocation = myLocation;
        myLocation = location;

        // A navigator that could not start yet, for example because origin or destination were
        // still 0, is retried on each fix.
        if (!navigatorStarted) {
            Log.i(TAG, "onLocationChanged initNavigator");

            initNavigator();
        }

        // The UI gets the new location first, then the stage tracking runs on it.
        EventBus.getDefault().post(new EventBusEvents.UpdateCurrentLocation(location, arraySlopesLiftsSegments, arraySlopesLifts));
        updateUserOnRoute();
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        Log.i(TAG, "Service onConnectionFailed");
    }

    @Override
    public void onConnected(Bundle arg0) {
        Log.i(TAG, "Service onConnected");
        //noinspection MissingPermission
        myLocation = LocationServices.FusedLocationApi.getLastLocation(
                mapGoogleApiClient);
        // The request must be built before updates are requested, since startLocationUpdates
        // passes mLocationRequest.
        createLocationRequest();
        startLocationUpdates();

        if (!navigatorStarted) {
            Log.i(TAG, "onLocationChanged initNavigator");
            initNavigator();
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Log.i(TAG, "Service onConnectionSuspended: " + arg0);
    }

    @Override
    public void onInit(int status) {
        Log.i(TAG, "Service onInit");
        if (status == TextToSpeech.SUCCESS) {
            int result = setTtsLanguage();
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                ready = false;
            } else {
                ready = true;

                if ((directionList != null) && (!directionList.isEmpty())) {
                    if ((currentDirectionIndex >= 0) && (currentDirectionIndex < directionList.size())) {
                        EventBus.getDefault().post(new EventBusEvents.UpdateDirectionsList(directionList, currentDirectionIndex));
                        if (nameOrigen.equals(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION)) && (myLocation != null)) {
                            playIndicationsFromReplay();
                        } else {
                            playIndicationsFromTrigger();
                        }
                    }
                }
            }
        }
    }

    //Compass heading of the phone, used to give the correct walking indications to the user.
    @Subscribe
    public void getCurrentheading(EventBusEvents.SetCurrentHeading event) {
        currentHeading = event.currentHeading;
    }

    /**
     * Uses Spanish, French or English to match the app language and falls back to Spanish for any
     * other; the returned status code is checked by onInit.
     */
    private int setTtsLanguage() {
        Log.i(TAG, "Service setTtsLanguage");
        int result;

        String language = Utils.getLang(getApplicationContext());
        if (language.equalsIgnoreCase("es")) {
            result = speaker.setLanguage(new Locale("es"));
        } else if (language.equalsIgnoreCase("fr")) {
            result = speaker.setLanguage(new Locale("fr"));
        } else if (language.equalsIgnoreCase("en")) {
            result = speaker.setLanguage(new Locale("en"));
        } else {
            result = speaker.setLanguage(new Locale("es"));
        }
        return result;
    }

    /**
     * Speaking runs on a new thread that loops until onInit sets ready. It speaks only while
     * routeFound is true; QUEUE_FLUSH drops speech still queued so the newest instruction plays at
     * once, and the text is stored as the last audio played.
     */
    public void speak(final String wordToSpeak) {
        Log.i(TAG, "Service speaker ,wordToSpeak:" + wordToSpeak);
        if (speakerEnabled && (speaker != null)) {
            Log.i(TAG, "Service speaker speakerEnabled && speaker != null");
            Thread thread1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!ready) {
                    }

                    if (ready && routeFound) {
                        speaker.speak(wordToSpeak, TextToSpeech.QUEUE_FLUSH, null);
                        RouteMapGlobalvariables.setLastAudioPlayed(wordToSpeak);
                    } else {
                        Log.i(TAG, "speaker not ready");
                    }

                }
            });

            thread1.start();
        } else {
            Log.i(TAG, "Service speaker speakerEnabled?" + speakerEnabled + ", speaker:" + speaker);
        }
    }

    public void repeatLastMessage() {
        Log.i(TAG, "Service repeatLastMessage");
        // The Handler is bound to the calling thread's looper, so the timer thread posts each
        // replay back onto that thread.
        final Handler handler = new Handler();
        // Any earlier timer is cancelled so only one repeat schedule runs at a time.
        if (repeatLastMessageTimer != null) {
            repeatLastMessageTimer.cancel();
            repeatLastMessageTimer = null;
        }
        repeatLastMessageTimer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playIndicationsFromReplay();
                    }
                });
            }
        };
        repeatLastMessageTimer.schedule(doAsynchronousTask, REPEAT_LAST_MESSAGE_INTERVAL, REPEAT_LAST_MESSAGE_INTERVAL);// Repite el ultimo mensaje cada 30 segundos
    }

    /**
     * Points are a flat list of alternating latitude and longitude. For [a1,o1,a2,o2,a3,o3], a
     * Link stage aims at its last point (a3,o3) from entries 4 and 5, while other stages aim at
     * their first point (a1,o1) and use the second (a2,o2) as the final point for the angle.
     */
    private void playIndicationsFromTrigger() {// Indicaciones a medida que se recorre la ruta. Reproduce las indicaciones cuando el usuario se acerca al punto inicial del segmento al que apunta el paso.
        Log.i(TAG, "Service playIndicationsFromTrigger");
        String type, name;
        ArrayList<Double> points;
        double pointLat = 0, pointLonV = 0, lastPointLat = 0, lastPointLon = 0;
        LatLng lastPoint = null;

        int totalStagesForDestination = directionList.size();

        if ((currentDirectionIndex >= 0) && (currentDirectionIndex < totalStagesForDestination)) {
            Direction stage = directionList.get(currentDirectionIndex);
            type = stage.getType();
            name = stage.getName();
            points = stage.getPoints();

            if (type.equals("Link")) {
                int indexLastPoint = points.size();
                pointLat = points.get(indexLastPoint - 2);
                pointLonV = points.get(indexLastPoint - 1);
            } else {
                pointLat = points.get(0);
                pointLonV = points.get(1);
                lastPointLat = points.get(2);
                lastPointLon = points.get(3);
                lastPoint = new LatLng(lastPointLat, lastPointLon);
            }
            LatLng point = new LatLng(pointLat, pointLonV);

            String distance = getDistanceFromUserToPoint(point);

            String orientation = "";
            // On the first stage with a chosen origin the user is not at that origin yet, so no
            // turn is spoken.
            if ((currentDirectionIndex == 0) && !nameOrigen.equals(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION))) {
            } else {
                orientation = getOrientationFromUserToPoint(point, lastPoint);
            }

            String textToSpeach = "";
            // Slope and lift stages speak the distance to their start point; other stages speak
            // their stored length plus the turn, and every message ends with the preview of the
            // next stage.
            if (type.equals("Pistenode")) {
                textToSpeach = getString(R.string.AMSG_TAKE_SLOPE) + " " + name + " " + distance;
            } else if (type.equals("Aerialway")) {
                textToSpeach = getString(R.string.AMSG_TAKE_LIFT) + " " + name + " " + distance;
            } else {
                String distanceWithUnits = distanceFormattedAudio(Double.valueOf(stage.getDistance()));
                Log.i(TAG, "Trigger:" + distanceWithUnits);
                Log.i(TAG, ">at stage.distance:" + stage.getDistance());
                textToSpeach = getString(R.string.AMSG_LINK) + " " + distanceWithUnits + " " + orientation;
            }

            String messageSecondStep = getSecondStep();
            String message = textToSpeach + " " + messageSecondStep;
            speak(message);
        }
        // The 30-second repeat is restarted even when the index is out of range and nothing was
        // spoken.
        repeatLastMessage();
    }

    public void playIndicationsFromReplay() {// Si el usuario va hacia atrás en el listado de pasos ("ANTERIOR"), se generan las indicaciones desde la ubicación actual del usuario hasta el punto final del paso al que apunta el paso actual.
        Log.i(TAG, "Service playIndicationsFromReplay");

        double distance = 0;
        if (directionList != null) {
            int totalStagesForDestination = directionList.size();

            if ((currentDirectionIndex >= 0) && (currentDirectionIndex < totalStagesForDestination)) {
                Direction stage = directionList.get(currentDirectionIndex);
                String type = stage.getType();
                String name = stage.getName();
                ArrayList<Double> points = stage.getPoints();

                // With a live origin the distance runs from the user's position to the end of the
                // stage; otherwise the stage's stored distance is used.
                if (nameOrigen.equals(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION))) {
                    distance = calculateDistanceFromUserToFinish(points);
                } else {
                    distance = Double.parseDouble(stage.getDistance());
                }

                String distanceWithUnits = distanceFormattedAudio(distance);
                LatLng point = null;
                if (type.equals("Link")) {
                    int indexLastPoint = points.size();
                    double lastPointLat = points.get(indexLastPoint - 2);
                    double lastPointLon = points.get(indexLastPoint - 1);
                    point = new LatLng(lastPointLat, lastPointLon);
                } else {
                    point = getNextPointFromUser(points);
                }

                // A null point, meaning no fix or a stage with fewer than two points, ends the
                // replay without speaking.
                if (point == null) {
                    return;
                }

                String orientation = "";
                if ((currentDirectionIndex == 0) && !nameOrigen.equals(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION))) {
                } else {
                    orientation = getOrientationFromUserToPoint(point);
                }

                String textToSpeach = "";
                if (type.equals("Pistenode")) {
                    textToSpeach = getString(R.string.AMSG_FOLLOW_SLOPE) + " " + name + " ";
                    // A zero distance leaves out the "during" part, and for other stages speaks
                    // only the turn.
                    if (distance != 0) {
                        textToSpeach += getString(R.string.AMSG_DURING) + " " + distanceWithUnits;
                    }
                } else if (type.equals("Aerialway")) {
                    textToSpeach = getString(R.string.AMSG_FOLLOW_LIFT) + " " + name + " ";
                    if (distance != 0) {
                        textToSpeach += getString(R.string.AMSG_DURING) + " " + distanceWithUnits;
                    }
                } else {
                    if (distance != 0) {
                        textToSpeach = getString(R.string.AMSG_LINK) + " " + distanceWithUnits + " " + orientation;
                    } else {
                        textToSpeach = getString(R.string.AMSG_LINK) + " " + orientation;
                    }
                }

                String messageSecondStep = getSecondStep();
                String message = textToSpeach + " " + messageSecondStep;
                speak(message);
            }
        }
    }

    /**
     * Walks consecutive point pairs, segment (i,i+1)→(i+2,i+3), and returns the end of the segment
     * closest to the user. Example: 6 entries give segments starting at i=0 and i=2, and i=4 stops
     * the loop. Returns null without a fix or with fewer than four entries.
     */
    private LatLng getNextPointFromUser(ArrayList<Double> points) {
        LatLng point = null;
        if (myLocation != null) {
            NavigatorSegment segment = new NavigatorSegment();
            PointSegment myPosition = new PointSegment(myLocation.getLatitude(), myLocation.getLongitude());
            double minimumDistance = Double.MAX_VALUE;

            for (int i = 0; i < points.size() - 2; i = i + 2) { // Tenemos en cuenta el caso en que sólo hay dos puntos...
                double pointALat = points.get(i);
                double pointALon = points.get(i + 1);
                double pointBLat = points.get(i + 2);
                double pointBLon = points.get(i + 3);

                PointSegment pointA = new PointSegment(pointALat, pointALon);
                PointSegment pointB = new PointSegment(pointBLat, pointBLon);

                segment.setA(pointA);
                segment.setB(pointB);

                SparseArray<Double> distanceWithPoint = navigatorHelper.distanceFrom(segment, myPosition);

                // The helper's first value is taken as the user's distance to this segment.
                double distanceResult = (Double) distanceWithPoint.valueAt(0);

                if (distanceResult < minimumDistance) {
                    minimumDistance = distanceResult;
                    point = new LatLng(pointBLat, pointBLon);
                }
            }
        }

        return point;
    }

    /**
     * For each segment the helper returns the nearest point on it, keyed by distance as an int
     * key. A segment closer than all earlier ones restarts the total at the length from that
     * nearest point to the segment's end; each other segment adds its full length. Example: with
     * segments S0, S1, S2 and the user nearest S1, the total is the rest of S1 plus S2. myLocation
     * must be non-null.
     */
    public double calculateDistanceFromUserToFinish(ArrayList<Double> points) {
        PointSegment myposition = new PointSegment(myLocation.getLatitude(), myLocation.getLongitude());
        NavigatorSegment segment = new NavigatorSegment();
        double minimumDistance = Double.MAX_VALUE;
        double distance = 0.0;

        for (int i = 0; i < points.size() - 2; i = i + 2) {
            double pointALat = points.get(i);
            double pointALon = points.get(i + 1);
            double poinBtLat = points.get(i + 2);
            double poinBtLon = points.get(i + 3);

            PointSegment pointA = new PointSegment(pointALat, pointALon);
            PointSegment pointB = new PointSegment(poinBtLat, poinBtLon);

            segment.setA(pointA);
            segment.setB(pointB);

            SparseArray<PointSegment> distanceWithPoint = navigatorHelper.distancePoint(segment, myposition);

            // The key is an int, so segments are compared by whole distance values.
            double distanceResult = Double.valueOf(distanceWithPoint.keyAt(0));

            if (distanceResult < minimumDistance) {
                minimumDistance = distanceResult;
                PointSegment closerPoint = distanceWithPoint.valueAt(0);
                double distanceLastSegment = Utils.distanceBetween(closerPoint.lat, closerPoint.lon, poinBtLat, poinBtLon);
                distance = distanceLastSegment;
                continue;
            }
            distance = distance + Utils.distanceBetween(pointALat, pointALon, poinBtLat, poinBtLon);
        }
        return distance;
    }

    private void playIndicationsForReachingDestination() {
        // Goes through speak, so it is heard only while routeFound is true.
        String message = getString(R.string.AMSG_REACHING_DESTINATION);
        speak(message);
    }

    /**
     * Previews the following stage: the current stage's direction text, if any, followed by
     * take-slope, take-lift or a link with its stored distance. Example: at index 2 of 4 stages it
     * describes stage 3; at index 3 it returns "".
     */
    public String getSecondStep() {
        String secondStep = "";

        int totalStagesForDestination = directionList.size();
        if (currentDirectionIndex + 1 < totalStagesForDestination) {
            String name = directionList.get(currentDirectionIndex).getDirection();// direction text said in between both steps
            Direction nextStage = directionList.get(currentDirectionIndex + 1);
            String type = nextStage.getType();
            String nameNextStage = nextStage.getName();
            String secondStepMessage = "";
            if (type.equals("Pistenode")) {
                secondStepMessage = getString(R.string.AMSG_TAKE_SLOPE) + " " + nameNextStage;
            } else if (type.equals("Aerialway")) {
                secondStepMessage = getString(R.string.AMSG_TAKE_LIFT) + " " + nameNextStage;
            } else {
                String distanceWithUnits = distanceFormattedAudio(Double.valueOf(nextStage.getDistance()));
                secondStepMessage = getString(R.string.AMSG_LINK) + " " + distanceWithUnits;
            }

            name = (name != null && !name.isEmpty()) ? (", " + name + " " + getString(R.string.AMSG_AND)) : "";
            secondStep = getString(R.string.AUDIO_AND_AFTER) + " " + name + " " + secondStepMessage;
        }
        return secondStep;
    }

    public String getOrientationFromUserToPoint(LatLng point) {
        // Without a final point the angle comes from three points only.
        return getOrientationFromUserToPoint(point, null);
    }

    public String getOrientationFromUserToPoint(LatLng point, LatLng lastPoint) {
        String orientation = "";
        double angle1;

        // If the user is stopped, the compass heading is used to give the orientation during the walking indications.
        if ((previousLocation == null || myLocation == null) && (currentHeading != 0)) {
            angle1 = currentHeading;
            Log.i(TAG, "currentHeading is " + currentHeading);
        } else {
            if ((myLocation != null) && (previousLocation != null)) {
                PointSegment currentPosition = new PointSegment(myLocation.getLatitude(), myLocation.getLongitude());
                PointSegment previousPosition = new PointSegment(previousLocation.getLatitude(), previousLocation.getLongitude());
                PointSegment nextDestination = new PointSegment(point.latitude, point.longitude);
                if (lastPoint != null) {
                    PointSegment finalDestination = new PointSegment(lastPoint.latitude, lastPoint.longitude);
                    angle1 = navigatorHelper.angleBetweenFourPoints(previousPosition, currentPosition, nextDestination, finalDestination);
                } else {
                    angle1 = navigatorHelper.angleBetweenThreePoints(previousPosition, currentPosition, nextDestination);
                }
            } else {
                angle1 = 0;
            }
        }

        // The angle in degrees is bucketed: below −67.5 right, above 67.5 left, −22.5 to 22.5
        // straight, 22.5 to 67.5 slightly left, −67.5 to −22.5 slightly right. Example: 30 gives
        // slightly left and −90 gives right. Exactly −67.5 or −22.5, or a value beyond ±360,
        // leaves the orientation empty.
        if ((-67.5f > angle1) && (angle1 > -360.0f)) {
            orientation = getString(R.string.AMSG_RIGHT_YOU);
        } else if ((67.5f < angle1) && (angle1 <= 360.0f)) {
            orientation = getString(R.string.AMSG_LEFT_YOU);
        } else if ((-22.5f < angle1) && (angle1 <= 22.5f)) {
            orientation = getString(R.string.AMSG_STRAIGHT_YOU);
        } else if ((22.5f < angle1) && (angle1 <= 67.5f)) {
            orientation = getString(R.string.AMSG_LITTLE_LEFT_YOU);
        } else if ((-67.5f < angle1) && (angle1 < -22.5f)) {
            orientation = getString(R.string.AMSG_LITTLE_RIGHT_YOU);
        }

        return orientation;
    }

    public void updateUserOnRoute() {
        int oldStep = currentDirectionIndex;
        int currentStep = getCurrentStep();
        // The index only moves forward; a new stage triggers its spoken instruction and both the
        // map and the list are refreshed.
        if (currentStep > oldStep) {
            currentDirectionIndex = currentStep;
            playIndicationsFromTrigger();
            EventBus.getDefault().post(new EventBusEvents.RedrawTracks(directionList, currentStep));
            EventBus.getDefault().post(new EventBusEvents.UpdateDirectionsList(directionList, currentStep));
        }
        // On arrival, within 30 m of the destination, the index jumps to the last stage and the
        // repeat timer stops so the old instruction is not replayed.
        if ((isNearToDestination() && !destinationReached)) {
            playIndicationsForReachingDestination();
            destinationReached = true;
            currentDirectionIndex = directionList.size() - 1;
            if (repeatLastMessageTimer != null)
                repeatLastMessageTimer.cancel();

            EventBus.getDefault().post(new EventBusEvents.UpdateDirectionsList(directionList, currentStep));
        }
    }

    /**
     * Looks for the nearest point among every point of the current and later stages and returns
     * that point's stage when it is within 30 m; otherwise the current index stays. Example:
     * nearest point 25 m away in stage 3 while on stage 1 gives 3, while at 45 m it gives 1.
     */
    public int getCurrentStep() {
        int index = currentDirectionIndex;
        List<Direction> lDirections = directionList;

        double smallerDistance = Double.MAX_VALUE;

        if (lDirections != null) {
            for (int i = currentDirectionIndex; i < directionList.size(); i++) {
                Direction stage = directionList.get(i);
                List<Double> points = stage.getPoints();

                // The step of 2 reads each (latitude, longitude) pair; size−1 as the bound keeps
                // j+1 inside the list.
                for (int j = 0; j < points.size() - 1; j = j + 2) {// Tenemos en cuenta el caso en que hay sólo dos puntos...
                    double pLatitude = points.get(j);
                    double pLongitude = points.get(j + 1);
                    double myLatitude = myLocation.getLatitude();
                    double myLongitude = myLocation.getLongitude();

                    double distance = Utils.distanceBetween(myLatitude, myLongitude, pLatitude, pLongitude); //Distance between locations in meters
                    if (distance < smallerDistance) {
                        smallerDistance = distance;
                        index = i;
                    }
                }
            }
        }

        // Only fixes farther than 60 m count as off route, so one between 30 and 60 m keeps the
        // stage and still resets the counter. With no direction list the distance stays at
        // MAX_VALUE and each fix counts.
        if (smallerDistance > 60) {
            nLocationsOutCurrentStage += 1;
        } else {
            nLocationsOutCurrentStage = 0;
        }
        Log.i(TAG, "Service nLocationsOutCurrentStage" + nLocationsOutCurrentStage);
        //Si no és demo, l'origen és punt inicial i hi han 5 punts fora del current stage, la ruta es recalcula.
        if (!Globalvariables.isNavigatorDemo() && nameOrigen.equals(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION)) && nLocationsOutCurrentStage >= 5) {
            Log.i(TAG, "Service Si no és demo, l'origen és punt inicial i hi han 5 punts fora del current stage, la ruta es recalcula");
            // Recalculation happens only above 60 m, so this call then returns
            // currentDirectionIndex, which loadDirections has reset to 0 if it built a new list.
            recalcularRuta();
            nLocationsOutCurrentStage = 0;
        }

        //Si la rota és efectivament a menys de 30 metres d'un punt de la ruta, considerem que l'usuari està sobre la la ruta
        if (smallerDistance < POINT_RADIUS) {
            return index;
        } else {
            return currentDirectionIndex;
        }
    }

    /**
     * Writes the live position as the new origin and labels it as the current location, so
     * initNavigator reads it in its non-demo branch and later instructions are measured from the
     * user; myLocation must be non-null.
     */
    private void recalcularRuta() {
        Log.i(TAG, "Service Recalculant la ruta....");
        //Establir valors d'origen per efectuar el càlcul de la nova ruta.
        Globalvariables.setLatorigen(myLocation.getLatitude());
        Globalvariables.setLonorigen(myLocation.getLongitude());
        Globalvariables.setNameOrigen(getString(R.string.BUT_NAVIGATOR_CURRENT_LOCATION));
        //Generar la nova ruta des de la nova posició de l'usuari a destí.
        initNavigator();
    }

    public boolean isNearToDestination() {
        // Arrival means being within POINT_RADIUS, 30 m, of the destination.
        double distance = Utils.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), latDesti, lonDesti);
        return distance < POINT_RADIUS;
    }

    public String getDistanceFromUserToPoint(LatLng point) {
        // Without a fix the distance phrase is left empty, so the message has no distance part.
        if (myLocation == null) {
            return "";
        }

        Double distance = Utils.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), point.latitude, point.longitude);
        String distanceWithUnits = distanceFormattedAudio(distance);
        String distanceToPoint = getString(R.string.AMSG_DISTANCE_YOU) + " " + distanceWithUnits;
        return distanceToPoint;
    }

    /**
     * Converts meters to the user's unit system, then replaces the short unit with its spoken
     * localized word; "mile" and "miles" both use the miles word, and any other unit gives "".
     */
    public String distanceFormattedAudio(double distance) {
        Pair<String, String> distanceNumber = UnitConverter.getDistanceWithCurrentUnitSystem(distance, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
        String distanceWithUnits = "";
        switch (distanceNumber.second.trim()) {
            case "m":
                distanceWithUnits = distanceNumber.first + " " + getString(R.string.AMSG_UNITS_METERS);
                break;
            case "km":
                distanceWithUnits = distanceNumber.first + " " + getString(R.string.AMSG_UNITS_KILOMETERS);
                break;
            case "ft":
                distanceWithUnits = distanceNumber.first + " " + getString(R.string.AMSG_UNITS_FEETS);
                break;
            case "yds":
                distanceWithUnits = distanceNumber.first + " " + getString(R.string.AMSG_UNITS_YARDS);
                break;
            case "miles":
                distanceWithUnits = distanceNumber.first + " " + getString(R.string.AMSG_UNITS_MILES);
                break;
            case "mile":
                distanceWithUnits = distanceNumber.first + " " + getString(R.string.AMSG_UNITS_MILES);
                break;
        }
        return distanceWithUnits;
    }

    double roundTwoDecimals(double d) {
        // DecimalFormat follows the default locale and may print a comma; replacing it with a dot
        // lets Double.valueOf parse the text. Example: 3.14159 prints as "3,14" in such a locale
        // and returns 3.14, and "#.##" prints 2.50 as "2.5".
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        Double d2 = Double.valueOf(twoDForm.format(d).replace(",", "."));
        return d2;
    }


    private void loadDirections(double sourceLat, double sourceLon, double destiLat, double destiLon) throws NumberFormatException, JSONException {
        Log.i(TAG, "Service loadDirections, sourceLat" + sourceLat + ", sourceLon" + sourceLon + ", destLat: " + destiLat + ", destLon:" + destiLon);


        String routepriority = Globalvariables.getRoutepriority();

        // The helper is created once with the open installation ids and the demo flag, and reused
        // by later recalculations.
        if (navigatorHelper == null) {
            navigatorHelper = new NavigatorHelper(getApplicationContext(), DataBaseHelperBratadexPois_Dynamic.getInstance(context).getOpenInstallationsIds(), Globalvariables.isNavigatorDemo());
        }
        // A null result means no route was found.
        JSONObject jsonObjectRoute = navigatorHelper.calculateRoute(sourceLat, sourceLon, destiLat, destiLon, routepriority, false);

        Log.i(TAG, "Service jsonObjectRoute:" + jsonObjectRoute);
        if (jsonObjectRoute != null) {
            try {
                // A new list replaces the old one and guidance starts again at its first stage.
                directionList = new ArrayList<>();
                currentDirectionIndex = 0;

                //localitzo l'array de stage
                JSONArray stageArray = jsonObjectRoute.getJSONArray("stage");
                if (stageArray != null) {

                    for (int i = 0; i < stageArray.length(); i++) {
                        JSONObject obj2 = stageArray.getJSONObject(i);
                        String name = obj2.getString("name");
                        String time = obj2.getString("time");
                        String distance = obj2.getString("distance");
                        String icon = obj2.getString("icon");
                        String type = obj2.getString("type");
                        String direction = "";
                        if (obj2.has("direction")) {
                            direction = obj2.getString("direction");
                        }

                        JSONArray points = obj2.getJSONArray("points");
                        ArrayList<Double> listPoints = new ArrayList<Double>();
                        for (int a = 0; a < points.length(); a++) {
                            double point = points.getDouble(a);
                            listPoints.add(Double.valueOf(point));
                        }

                        // parseDouble throws NumberFormatException on a bad value, which the
                        // method declares; the stored text becomes a double, so "250" is kept as
                        // "250.0".
                        double dDistance = Double.parseDouble(distance);

                        String packageName = getApplicationContext().getPackageName();

                        // Neighbouring stages share marker numbers. With 3 stages: stage 0 runs
                        // from the route-start icon to nav_posicio1, stage 1 from nav_posicio1 to
                        // nav_posicio2, and stage 2 from nav_posicio2 to the route-end icon.
                        // getIdentifier returns 0 for a missing drawable.
                        int initialIcon;
                        if (i == 0) {
                            initialIcon = R.drawable.resource_rutainici;
                        } else {
                            initialIcon = resources.getIdentifier("nav_posicio" + i, "drawable", packageName);
                        }

                        int finalIcon;
                        if (i == stageArray.length() - 1) {
                            finalIcon = R.drawable.resource_rutafinal;
                        } else {
                            finalIcon = resources.getIdentifier("nav_posicio" + (i + 1), "drawable", packageName);
                        }
                        int iconResource;
                        if (!icon.isEmpty()) {
                            iconResource = resources.getIdentifier(icon, "drawable", packageName);
                        } else {
                            iconResource = resources.getIdentifier("icon_link", "drawable", packageName);
                        }

                        // Link stages and unnamed stages are renamed to the movement label plus
                        // the distance, with the unit written directly after the number.
                        if (type.equals("Link") || name.isEmpty()) {

                            Pair<String, String> distanceNumber = UnitConverter.getDistanceWithCurrentUnitSystem(dDistance, SharedPreferencesHelper.getInstance(context).getPreferenceReferenceUnitSystem());
                            String distanceWithUnits = distanceNumber.first + distanceNumber.second;

                            name = getString(R.string.LAB_NAVIGATOR_MOVEMENT).concat(" ").concat(distanceWithUnits);//Canvio el nom de Link per un text de moviment amb la distància
                        }
                        // The first stage is marked with position type 2 and every later stage
                        // with 1.
                        int posicionType = 1;
                        if (i == 0) {
                            posicionType = 2;
                        }
                        Direction directionObj = new Direction(name, type, String.valueOf(dDistance), time, initialIcon, finalIcon, iconResource, posicionType);
                        directionObj.setPoints(listPoints);
                        directionObj.setDirection(direction);

                        directionList.add(directionObj);
                    }
                }
                EventBus.getDefault().post(new EventBusEvents.UpdateDirectionsList(directionList, currentDirectionIndex));
                EventBus.getDefault().post(new EventBusEvents.PrintDirectionsOnMap(jsonObjectRoute));

                // Each new route creates a new speaker, and its onInit speaks the first
                // instruction of the new list.
                speaker = new TextToSpeech(getApplicationContext(), this);
                routeFound = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // routeFound false keeps speak silent, and the UI is told which destination had no
            // route.
            routeFound = false;
            EventBus.getDefault().post(new EventBusEvents.ShowNotFoundRouteMessage(latDesti, lonDesti));
        }
    }

    private void stopNavigator() {
        // Removes the notification, then stops the service, which leads to the teardown in
        // onDestroy.
        stopForeground(true);
        stopSelf();
    }
}
