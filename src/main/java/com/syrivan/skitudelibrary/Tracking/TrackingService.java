/*
 * Records a GPS track as a foreground Android service. Once the location client connects, it
 * creates a track and its first subtrack in the tracking database, and each fused location update
 * then passes through trackingProcess, which saves points, updates speed, distance, height and
 * incline totals on currentTrack, and splits subtracks when the climb or descent trend flips. A
 * handler-driven runnable adds wall-clock time to mTotalMilis and broadcasts the formatted time on
 * the same shared intent that carries the track figures. Start intents carry string extras that
 * pick the notification mode and give orders: stop, stop for routes, stop and delete, toggle
 * pause, or speak. In route mode, TextToSpeech announces the start, a status every five minutes
 * and the end, and the engine is shut down when the final utterance completes.
 */
package com.syrivan.skitudelibrary.Tracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.RouteMapGlobalvariables;
import com.syrivan.skitudelibrary.BratadexApplication;
import com.syrivan.skitudelibrary.TrackingTypes.Point;
import com.syrivan.skitudelibrary.TrackingTypes.Track;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is a service that runs in the background and handles the communication between GoogleServices and local recording process
 */
public class TrackingService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, TextToSpeech.OnInitListener {

    /** Broadcasted message action during recording process **/
    public static final String BROADCAST_ACTION = "trackerInfo";

    /** Last GPS received point **/
    protected Point lastPoint;

    /** Last GPS location received **/
    protected Location mLastLocation;

    /** Current track that is being recorded **/
    protected Track currentTrack;

    /** List to store in RAM the signs of the last three height differences **/
    LinkedList<Integer> altitudeList = new LinkedList<>();

    /** Variables to control time elapsed since GPS started recording **/
    private long mTotalMilis, mLastMilis, mElapsedTime;

    /** Interval in milliseconds between chrono updates **/
    protected int updateTime = 1000;

    /** Broadcasted message during recording process **/
    private Intent intent;

    /** ID of current subtrack **/
    protected long currentSubTrackId;

    /** Handler that executes every updateTime in milliseconds **/
    private final Handler handler = new Handler();
    /**
     * Built and connected in onCreate and disconnected in onDestroy; its onConnected callback is
     * what creates the track and starts location updates.
     */
    private GoogleApiClient mapGoogleApiClient;
    /**
     * Filled by createLocationRequest, which onConnected calls just before startLocationUpdates
     * reads it.
     */
    private LocationRequest mLocationRequest;

    /** Time in milliseconds between location updates **/
    protected int updateLocationTime = 2000;
    /**
     * Notification id passed to startForeground in both branches, so a second createNotification
     * call replaces the first notification.
     */
    protected int idTrackingService = 101;

    /** Variables used in tracking process **/
    protected boolean newSubtrack = false;
    /**
     * Number of certain, unpaused points folded into the running mean speed; it is also handed to
     * finishOrUpdateTrackData when the track ends.
     */
    protected int savedPointsCounter = 0;

    /** Variables used to detect ascending or descending activity **/
    protected int contadorPuntsAltitud = 0;
    /**
     * Trend currently assigned to the open subtrack; a change in the majority of recent height
     * signs away from it marks the subtrack as finished.
     */
    protected boolean isPujada = true;
    /**
     * True until the first trend check, which adopts the current trend without counting a change.
     */
    protected boolean isFirst = true;

    /** Boolean to know if the recording process is paused **/
    protected boolean paused = false;

    /** Number of points saved **/
    protected int numPoints = 0;
    /**
     * Set from the stopForRoutes start intent and passed to the database when the route track is
     * finished.
     */
    protected String trackTypeSelected = "";

    /** Boolean for enable or disable audio **/
    private boolean audioON = true;

    /** Text-to-speech declaration */
    public TextToSpeech speaker;

    /** Audio status **/
    protected int ready = 999;
    /**
     * Gates speak() and is set to true only by a skimoRoute start intent. onDestroy leaves the
     * TextToSpeech engine alive while it is true, so the final utterance can shut the engine down
     * itself.
     */
    protected boolean speakerEnabled = false;
    /**
     * Passed to createTrackInDB when the client connects, so only a value stored by onStartCommand
     * before that callback reaches the database.
     */
    String challengeId = "";

    /** Timer to give audio info **/
    private TimerTask infoRouteTask;
    /**
     * Each run adds the real gap since the previous run to the total instead of adding updateTime.
     * For example, a run that fires 1003 ms after the last one adds 1003 ms, so the total follows
     * the clock even when the handler is late.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {

            //get time info from last run to current run iteration
            long currentTime = System.currentTimeMillis();
            mElapsedTime = currentTime - mLastMilis; // calculate elapsed time
            mLastMilis = currentTime; // update mLastMilis
            mTotalMilis += mElapsedTime; // add elapsed time from now to total.

            sendChronoTime();

            // Reposts itself; removing this runnable from the handler is the only thing that stops
            // the loop.
            handler.postDelayed(this, updateTime);

            Log.d("run()", String.valueOf(mTotalMilis));
        }
    };

    /**
     * Prepare the time and send broadcast with string
     */
    private void sendChronoTime() {
        // Builds hh:mm:ss, or mm:ss when hours are zero. For example, 3,725,000 ms gives 3725 s,
        // which is 1 h 2 min 5 s, so "01:02:05"; 125,000 ms gives "02:05".
        String tiempo = "";
        int totalSegundos = (int) (mTotalMilis / 1000);

        // The modulo wraps hours back to 0 after 24, so a 25-hour total shows as "01:…".
        int horas = (totalSegundos / 3600) % 24;
        int minutos = (totalSegundos / 60) % 60;
        int segundos = totalSegundos % 60;

        if (horas != 0) {
            if (horas < 10) {
                tiempo += "0" + horas + ":";
            } else tiempo += horas + ":";
        }

        if (minutos < 10) tiempo += "0" + minutos;
        else tiempo += minutos;

        if (segundos < 10) tiempo += ":0" + segundos;
        else tiempo += ":" + segundos;

        // The broadcast intent is one shared object, so every broadcast also carries all extras
        // set earlier by trackingProcess or the command handlers.
        intent.putExtra("tiempo", tiempo);
        intent.putExtra("milis", mTotalMilis);
        intent.putExtra("paused", paused);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Initialize class variables and needed ones from GoogleServices**/
    @Override
    public void onCreate() {
        Log.i("trackingService", "oncreate: ");
        buildGoogleApiClient();
        // Connecting is asynchronous; track creation waits for onConnected.
        mapGoogleApiClient.connect();

        Globalvariables.setArrayLocationsTracker(null);

        //initialize audio
        speaker = new TextToSpeech(this.getApplicationContext(), this);

        // Must exist before the chrono runnable is posted, because sendChronoTime writes into it.
        intent = new Intent(BROADCAST_ACTION);

        // Sets the baseline from which the first chrono run measures its gap.
        mLastMilis = mElapsedTime = System.currentTimeMillis();
        //retrieve total milliseconds if resuming recording
        mTotalMilis = intent.getLongExtra("milis", 0);

        // Starts the chrono immediately, before any location or track exists.
        handler.postDelayed(sendUpdatesToUI, updateTime);

    }

    /**
     * Executed when the service is started via intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("trackingService", "onStartCommand: ");

        // Each start command resets the baseline and reloads the total from the last "milis" value
        // that sendChronoTime put on the shared intent. Time accumulated since that last tick,
        // under one updateTime, is therefore not carried over.
        mLastMilis = mElapsedTime = System.currentTimeMillis();
        mTotalMilis = this.intent.getLongExtra("milis", 0);

        // Defaults to true when the extra is absent; speak() only talks when this is on.
        audioON = intent.getBooleanExtra("audioON", true);

        if (intent != null) {

            // The notification type picks the mode. "tracker" shows the notification with speech
            // disabled; "skimoRoute" stores the challenge id and enables speech. Both modes call
            // startForeground.
            if (intent.getStringExtra("notificationType") != null && intent.getStringExtra("notificationType").equals("tracker")) {
                createNotification("tracker");
                speakerEnabled = false;

            } else if (intent.getStringExtra("notificationType") != null && intent.getStringExtra("notificationType").equals("skimoRoute")) {
                challengeId = intent.getStringExtra("challengeId");
                createNotification("skimoRoute");
                speakerEnabled = true;
            }

            // The order extra is checked independently of notificationType, so one start intent
            // can set the mode and give an order.
            if (intent.getStringExtra("order") != null && intent.getStringExtra("order").equals("stop")) {
                stopTracking();

            } else if (intent.getStringExtra("order") != null && intent.getStringExtra("order").equals("stopForRoutes")) {
                trackTypeSelected = intent.getStringExtra("trackTypeSelected");
                stopTrackingForRoutes();

            } else if (intent.getStringExtra("order") != null && intent.getStringExtra("order").equals("stopAndDelete")) {
                // This uses currentTrack, which is only set in onConnected; before that there is
                // no track to delete.
                if (currentTrack != null)
                    DataBaseHelperBratadexTracking.getInstance(getApplicationContext()).deleteCurrentTrack(currentTrack.getTrackId());
                // Stop-and-delete ends the service without calling finishOrUpdateTrackData, unlike
                // the two stop orders.
                stopForeground(true);
                stopSelf();
                speakerEnabled = false;

            } else if (intent.getStringExtra("order") != null && intent.getStringExtra("order").equals("pause")) {
                // "pause" toggles: a second pause order resumes recording.
                if (paused) {
                    paused = false;
                    resume();
                } else {
                    paused = true;
                    pause();
                }

            } else if (intent.getStringExtra("order") != null && intent.getStringExtra("order").equals("speak")) {

                // Announces the current distance, positive height gain and mean speed. The unit
                // suffix returned for the rounded distance selects the message template.
                Pair<String, String> distance = UnitConverter.getDistanceWithCurrentUnitSystem(Double.valueOf(Math.rint(currentTrack.getDistance())), SharedPreferencesHelper.getInstance(getApplicationContext()).getPreferenceReferenceUnitSystem());
                // In metres the rounded raw distance is spoken directly. The km template uses the
                // converter's text, and the imperial template also converts the speed and drop.
                if (distance.second.equals(" m")) {
                    speak(String.format(getString(R.string.AUDIO_ROUTE_STATUS_ANDROID_M),
                            "" + Math.rint(currentTrack.getDistance()),
                            "" + (int) currentTrack.getHeight_diff_pos(),
                            "" + (int) currentTrack.getMean_speed()), "");

                } else if (distance.second.equals(" km")) {
                    speak(String.format(getString(R.string.AUDIO_ROUTE_STATUS_ANDROID_KM),
                            distance.first + " ",
                            "" + (int) currentTrack.getHeight_diff_pos(),
                            "" + (int) currentTrack.getMean_speed()), "");

                } else if (distance.second.equals(" mile") || distance.second.equals(" miles")) {
                    Pair<String, String> speed = UnitConverter.getSpeedWithCurrentUnitSystem(currentTrack.getMean_speed(), SharedPreferencesHelper.getInstance(getApplicationContext()).getPreferenceReferenceUnitSystem());
                    Pair<String, String> skiableDrop = UnitConverter.getSkiableDropWithCurrentUnitSystem(Double.valueOf(Math.rint(currentTrack.getHeight_diff_pos())), SharedPreferencesHelper.getInstance(getApplicationContext()).getPreferenceReferenceUnitSystem());
                    speak(String.format(getString(R.string.AUDIO_ROUTE_STATUS_ANDROID_MILES),
                            distance.first + " ",
                            skiableDrop.first + "",
                            speed.first + ""), "");
                }

                // This flag is never removed, so later broadcasts on the shared intent keep
                // carrying it.
                this.intent.putExtra("speaked", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }

        // START_NOT_STICKY: if the system kills the service, it is not restarted unless a new
        // start intent arrives.
        return START_NOT_STICKY;
    }

    /** Pause method of the recording process **/
    public void pause() {
        //save point with ispause
        if (mLastLocation != null) {
            // Stores the last received location as a point flagged with true in the current
            // subtrack, marking where the pause happened.
            Point point = new Point(mLastLocation);
            point.save(currentTrack.getTrackId(), currentSubTrackId, this.getApplicationContext(), true);
        }
        // Setting the flag here as well keeps direct calls to pause() consistent with the toggle
        // in onStartCommand.
        paused = true;
        this.intent.putExtra("paused", paused);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Stops the chrono, so no time is added while it stays removed.
        handler.removeCallbacks(sendUpdatesToUI);
    }

    /** Resume method of the recording process **/
    public void resume() {
        // Only the flag and the chrono restart; the next chrono broadcast carries paused=false to
        // listeners.
        paused = false;
        intent.putExtra("paused", paused);
        handler.postDelayed(sendUpdatesToUI, updateTime);
    }


    /**
     * Disconnect the google api client and TextToSpeech
     */
    @Override
    public void onDestroy() {
        Log.i("trackingService", "onDestroy: ");
        // Disconnecting ends the location updates that feed trackingProcess.
        mapGoogleApiClient.disconnect();
        handler.removeCallbacks(sendUpdatesToUI);

        // When speech is enabled the engine is left running, so the "dieOnFinish" utterance queued
        // by stopTrackingForRoutes can finish; its onDone listener then shuts it down.
        if (speaker != null && !speakerEnabled) {
            speaker.stop();
            speaker.shutdown();
            speaker = null;
        }

        // Stops the five-minute status announcements.
        if (infoRouteTask != null) infoRouteTask.cancel();
    }

    /**
     * Start-only service: binding is not supported, so returning null refuses clients.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Create an instance of google play services client
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this service for both connection callbacks and adds only the location API.
        mapGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    /**
     * Request location updates if connected to servers **/
    protected void startLocationUpdates() {
        // Requests made while disconnected are skipped; onConnected, the sole caller, runs only
        // once connected.
        if (mapGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.requestLocationUpdates(mapGoogleApiClient, mLocationRequest, this);

    }

    /** Set parameters of new location request **/
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Both intervals are 2000 ms, so updates are requested every two seconds and delivered no
        // faster than that.
        mLocationRequest.setInterval(updateLocationTime);
        mLocationRequest.setFastestInterval(updateLocationTime);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /** Create notification that alerts the user that recording is in progress **/
    protected void createNotification(String action) {

        // Tapping the notification opens the main activity. SINGLE_TOP reuses an instance already
        // on top, and the action string tells it which mode started the recording.
        Intent resultIntent = Utils.goToMainActivity(this, getResources());
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.setAction(action);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // From Android 8 a notification needs a channel. Creating a channel whose id already
        // exists is allowed, so repeating this on every start command is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            String legalName = getResources().getString(R.string.legal_name);
            String channelID = "my_channel_01";

            // The user-visible name of the channel.
            CharSequence name = legalName;

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelID, name, importance);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelID)
                    .setLargeIcon(bm)
                    .setSmallIcon(R.drawable.icon_tracker_notification)
                    .setContentTitle(legalName)
                    .setContentText(getString(R.string.LAB_TRACKER_NOTIFICATION));

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);

            // Add as notification
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mBuilder.setChannelId(channelID);

            manager.createNotificationChannel(mChannel);

            // Makes the service foreground, tied to this notification, until stopForeground(true)
            // removes it.
            startForeground(idTrackingService, mBuilder.build());

        } else {
            Notification builder = new NotificationCompat.Builder(this)
                    .setLargeIcon(bm)
                    .setSmallIcon(R.drawable.icon_tracker_notification)
                    .setContentTitle(getResources().getString(R.string.legal_name))
                    .setContentText(getString(R.string.LAB_TRACKER_NOTIFICATION))
                    .setContentIntent(contentIntent)
                    .build();

            startForeground(idTrackingService, builder);
        }
    }

    /** Receive new locations and pass them to the tracking process **/
    @Override
    public void onLocationChanged(Location location) {
        // Each update goes straight to trackingProcess on the thread that delivered it.
        trackingProcess(location);
    }


    /**
     * No reconnect logic: after a suspension no new location updates are requested here.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * On failure nothing runs: onConnected never fires, so no track is created and currentTrack
     * stays null.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /** Initiate location updates and track process when servers response positive connection **/
    @Override
    public void onConnected(Bundle bundle) {
        Log.i("trackingService", "onConected: ");
        // The request must be built before startLocationUpdates passes it to the fused provider.
        createLocationRequest();
        startLocationUpdates();
        // currentTrack and the first subtrack exist only from here on; code paths that read them
        // earlier see null.
        createTrack();
    }

    /** Create the track to start collecting the points **/
    private void createTrack() {

        Context context = this.getApplicationContext();

        // Resets Point's static previous-point state so the new track does not continue from an
        // old one; trackingProcess checks that state to seed the first height.
        Point.clearPreviousPoints();
        currentTrack = DataBaseHelperBratadexTracking.getInstance(context).createTrackInDB(context, challengeId);
        // The first subtrack id is stored so saved points can be attached to it; later subtracks
        // are created lazily in trackingProcess.
        currentSubTrackId = DataBaseHelperBratadexTracking.getInstance(context).saveSubtrack(currentTrack.getTrackId());
        Globalvariables.setCurrentTrackId(currentTrack.getTrackId());
    }

    /** Finish tracking process and update DB accordingly **/
    private void stopTracking() {
        // Duration is measured up to the last saved point's time, or up to now when no point was
        // saved.
        if (currentTrack != null) {
            if (lastPoint != null) {
                currentTrack.setDuration(lastPoint.getTime() - currentTrack.getTimestamp());
            } else currentTrack.setDuration(System.currentTimeMillis() - currentTrack.getTimestamp());
        }

        // The false flag and the empty track type distinguish this plain stop from the route stop.
        DataBaseHelperBratadexTracking.getInstance(this.getApplicationContext()).finishOrUpdateTrackData(currentTrack, savedPointsCounter, mTotalMilis, false, this.getApplicationContext(), "");
        stopForeground(true);
        stopSelf();
    }

    /**
     * Finish the virtual route tracking, and provide analytics
     */
    protected void stopTrackingForRoutes() {
        if (currentTrack != null) {
            if (lastPoint != null) {
                currentTrack.setDuration(lastPoint.getTime() - currentTrack.getTimestamp());
            } else currentTrack.setDuration(System.currentTimeMillis() - currentTrack.getTimestamp());
            // The "dieOnFinish" utterance id makes onDone shut the engine down after this message
            // is spoken, even though stopSelf follows immediately.
            speak(getString(R.string.AUDIO_ROUTE_ENDED), "dieOnFinish");
        }

        ((BratadexApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("VirtualRace")
                .setAction("Race ended")
                .setLabel(String.valueOf(RouteMapGlobalvariables.getRouteId()))
                .build());

        // Finishes the track with the route flag set and the track type selected on the stop
        // intent.
        DataBaseHelperBratadexTracking.getInstance(this.getApplicationContext()).finishOrUpdateTrackData(currentTrack, savedPointsCounter, mTotalMilis, true, this.getApplicationContext(), trackTypeSelected);
        stopForeground(true);
        stopSelf();
    }

    /** Process in which new location is checked in order to be saved if all checks are ok **/
    protected void trackingProcess(Location location) {
        // Stored even while paused or uncertain, so pause() and the broadcast below use the newest
        // location.
        mLastLocation = location;
        if (mLastLocation != null) {
            Point point = new Point(location);

            // While paused only the reported speed is noted; no point is saved and no totals
            // change.
            if (!paused) {
                // Uncertain points are left out of every total and do not advance lastPoint.
                if (!point.isUncertain()) {
                    // A trend flip only sets newSubtrack; the new subtrack is created here, so the
                    // first certain point after the flip opens it.
                    if (newSubtrack) {
                        currentSubTrackId = DataBaseHelperBratadexTracking.getInstance(getApplicationContext()).saveSubtrack(currentTrack.getTrackId());
                        newSubtrack = false;
                    }

                    point.save(currentTrack.getTrackId(), currentSubTrackId, this.getApplicationContext(), false);
                    numPoints++;
                    // Computed against lastPoint, the previous certain point, before lastPoint is
                    // replaced at the end of this block.
                    float speed = getPointSpeed(point);
                    point.setSpeed(speed);
                    intent.putExtra("speed", String.valueOf(speed));

                    if (speed > currentTrack.getMax_speed()) {
                        currentTrack.setMax_speed(speed);
                    }

                    // Running mean. For example, a mean of 4 over 3 points gives a total of 12; a
                    // new speed of 8 gives (12 + 8) / 4 = 5.
                    float prevMeanSpeedTotal = currentTrack.getMean_speed() * savedPointsCounter;
                    savedPointsCounter++;
                    currentTrack.setMean_speed((prevMeanSpeedTotal + speed) / savedPointsCounter);

                    if (point.hasAltitude()) {
                        double altitude = point.getAltitude();
                        // The first point of the track seeds the last height, so its own height
                        // difference comes out as 0.
                        if (Point.getPreviousPoint() == null)
                            currentTrack.setLastHeight(altitude);
                        // A last height of exactly 0 counts as unset: no difference is computed,
                        // and the previous height_diff value stays.
                        if (currentTrack.getLastHeight() != 0) {
                            currentTrack.setHeight_diff((float) (altitude - currentTrack.getLastHeight()));
                        }
                        currentTrack.setLastHeight(altitude);

                        // A rise of more than 150 m between two points is zeroed as a spike; drops
                        // are not capped.
                        if (currentTrack.getHeight_diff() > 150) {
                            currentTrack.setHeight_diff(0);
                        }

                        if (currentTrack.getMax_height() < altitude)
                            currentTrack.setMax_height(altitude);
                        // A lowest point of exactly zero is treated as unset, like the last height.
                        if (currentTrack.getMin_height() > altitude || currentTrack.getMin_height() == 0)
                            currentTrack.setMin_height(altitude);
                        // Keeps a window of the last three signs, and a zero difference counts as
                        // +1. For example, [1, 1, -1] followed by a drop becomes [1, -1, -1].
                        if (altitudeList != null) {

                            if (altitudeList.size() >= 3) {
                                altitudeList.pollFirst();
                            }
                            if (currentTrack.getHeight_diff() < 0) {
                                altitudeList.add(-1);
                            } else {
                                altitudeList.add(1);
                            }
                        }

                        // With three entries there is never a tie; with two entries a 1:1 split
                        // counts as descending.
                        boolean heightsPositives = isLastHeightsPositives();
                        // The counter cycles 0, 1, 2. The trend is checked on two altitude points
                        // out of every three, and the third only resets the counter.
                        if (contadorPuntsAltitud != 2) {
                            if (isFirst) {
                                isPujada = heightsPositives;
                                isFirst = false;
                            }

                            // A flip to ascending flags the subtrack that just ended with 0 and
                            // counts one more on num_drops_ascend. The opposite flip flags it with
                            // 1 and counts on num_drops_descend.
                            if (heightsPositives && !isPujada) {
                                isPujada = true;
                                newSubtrack = true;
                                DataBaseHelperBratadexTracking.getInstance(getApplicationContext()).subtrackIsAscend(0, currentSubTrackId);
                                currentTrack.setNum_drops_ascend(currentTrack.getNum_drops_ascend() + 1);

                            } else if (!heightsPositives && isPujada) {
                                isPujada = false;
                                newSubtrack = true;
                                DataBaseHelperBratadexTracking.getInstance(getApplicationContext()).subtrackIsAscend(1, currentSubTrackId);
                                currentTrack.setNum_drops_descend(currentTrack.getNum_drops_descend() + 1);
                            }

                            contadorPuntsAltitud++;
                        } else {
                            contadorPuntsAltitud = 0;
                        }
                        // Calculate distances and heights differences between points with current track list
                        if (lastPoint != null) {

                            Location locationA = new Location("");
                            locationA.setLatitude(lastPoint.getLatitude());
                            locationA.setLongitude(lastPoint.getLongitude());
                            Location locationB = new Location("");
                            locationB.setLatitude(point.getLatitude());
                            locationB.setLongitude(point.getLongitude());
                            // The temporary locations carry only latitude and longitude, so this
                            // is a horizontal distance that ignores altitude.
                            float distance = locationA.distanceTo(locationB);

                            // height_diff holds this point's change, or the stale value when the
                            // last height was 0. A positive value sends both height and distance
                            // to the ascending totals; zero or negative sends them to the
                            // descending totals.
                            if (currentTrack.getHeight_diff() > 0) {
                                currentTrack.setHeight_diff_pos(currentTrack.getHeight_diff_pos() + Math.abs(currentTrack.getHeight_diff()));
                                currentTrack.setDistance_pos(currentTrack.getDistance_pos() + distance);

                            } else {
                                currentTrack.setHeight_diff_neg(currentTrack.getHeight_diff_neg() + Math.abs(currentTrack.getHeight_diff()));
                                currentTrack.setDistance_neg(currentTrack.getDistance_neg() + distance);
                            }

                            currentTrack.setDistance(currentTrack.getDistance() + distance);
                        }
                    } else {
                        // Without altitude the height totals stay untouched, and the distance is
                        // split by the current sign window instead.
                        if (lastPoint != null) {

                            numPoints++;
                            Location locationA = new Location("");
                            locationA.setLatitude(lastPoint.getLatitude());
                            locationA.setLongitude(lastPoint.getLongitude());

                            Location locationB = new Location("");
                            locationB.setLatitude(point.getLatitude());
                            locationB.setLongitude(point.getLongitude());

                            float distance = locationA.distanceTo(locationB);

                            if (altitudeList != null) {
                                if (isLastHeightsPositives()) {

                                    currentTrack.setDistance_pos(currentTrack.getDistance_pos() + distance);

                                } else currentTrack.setDistance_neg(currentTrack.getDistance_neg() + distance);

                                currentTrack.setDistance(currentTrack.getDistance() + distance);
                            }
                        }
                    }

                    // The first certain point fixes the track start time, so its duration is 0.
                    if (lastPoint == null) {
                        currentTrack.setTimestamp(point.getTime());
                    }

                    currentTrack.setDuration(point.getTime() - currentTrack.getTimestamp());

                    // Incline in percent. For example, a 30 m descent over 600 m gives 30 × 100 /
                    // 600 = 5.0; the value is 0 until both the distance and the height are
                    // non-zero.
                    if (currentTrack.getDistance_neg() != 0 && currentTrack.getDistance_neg() != 0 && currentTrack.getHeight_diff_neg() != 0) {
                        currentTrack.setMean_incline_descend(((currentTrack.getHeight_diff_neg() * 100.0) / currentTrack.getDistance_neg()));
                    } else currentTrack.setMean_incline_descend(0);

                    if (currentTrack.getDistance_pos() != 0 && currentTrack.getDistance_pos() != 0 && currentTrack.getHeight_diff_pos() != 0) {
                        currentTrack.setMean_incline_ascend(((currentTrack.getHeight_diff_pos() * 100.0) / currentTrack.getDistance_pos()));
                    } else currentTrack.setMean_incline_ascend(0);

                    // lastPoint only advances on certain, unpaused points, so the next distance
                    // and speed are measured from here.
                    lastPoint = point;
                }
            } else {
                intent.putExtra("uncertain_speed", point.getSpeed());
            }

            float distancia = currentTrack.getDistance();
            // Rounds to one decimal place: 1234.56 becomes 12345.6, rint gives 12346, and dividing
            // by 10 gives "1234.6".
            String distanciaString = String.valueOf(Math.rint(distancia * 10) / 10.0);

            // Nothing is broadcast until more than three points have been counted. After that,
            // every location update broadcasts, including paused and uncertain ones.
            if (numPoints > 3) {
                intent.putExtra("uncertain_speed", point.getSpeed());
                intent.putExtra("distance", distancia);
                intent.putExtra("distanciaString", distanciaString);
                intent.putExtra("heightDiffPos", currentTrack.getHeight_diff_pos());
                intent.putExtra("heightDiffNeg", currentTrack.getHeight_diff_neg());
                intent.putExtra("meanInclineAscend", currentTrack.getMean_incline_ascend());
                intent.putExtra("maxSpeed", currentTrack.getMax_speed());
                intent.putExtra("meanSpeed", currentTrack.getMean_speed());

                //save lat and lon in the global list of tracker locations
                Globalvariables.getArrayLocationsTracker().add(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                intent.putExtra("lat", mLastLocation.getLatitude());
                intent.putExtra("lon", mLastLocation.getLongitude());

                intent.putExtra("paused", paused);
                if (altitudeList != null) {
                    // Puts a debug string on the broadcast describing the sign window and the ids
                    // and height values in use.
                    intent.putExtra("INFO", "CUE:  " + altitudeList.toString() + " /////" +
                            " -savedpointscounter: " + savedPointsCounter +
                            " -currentTrackId: " + currentTrack.getTrackId() +
                            " -currentSubTrackId: " + currentSubTrackId +
                            " -heightDifference: " + currentTrack.getHeight_diff() +
                            " -lastHeight: " + currentTrack.getLastHeight());
                }

                intent.putExtra("mElapsedTime", mElapsedTime);

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                // The database write runs on a new thread per broadcast and reads the same
                // currentTrack object that later updates keep changing.
                new Thread(new Runnable() {
                    public void run() {
                        DataBaseHelperBratadexTracking.getInstance(getApplicationContext()).updateTrackDBData(currentTrack, mTotalMilis);
                    }
                }).start();
            }
        }
    }

    /** Get estimate of the current speed between last point and new point **/
    public float getPointSpeed(Point point) {
        // Speed in m/s. For example, 30 m covered between points 5000 ms apart gives 30 / 5 = 6.
        // With no lastPoint, or with a time that is not later, the GPS-reported speed is used.
        float speed;
        if (lastPoint != null && point.getTime() > lastPoint.getTime())
            speed = lastPoint.distanceTo(point) / ((point.getTime() - lastPoint.getTime()) / 1000f);
        else {
            speed = point.getSpeed();
        }
        return speed;
    }

    /**
     * Returns true only when positive signs outnumber non-positive ones in the window; an empty
     * window gives false.
     */
    public boolean isLastHeightsPositives() {
        int highPositiveValue = 0;
        int highNegativeValue = 0;
        if (altitudeList != null) {
            for (int i = 0; i < altitudeList.size(); i++) {
                if (altitudeList.get(i) > 0) {
                    highPositiveValue++;
                } else highNegativeValue++;
            }

            if (highPositiveValue > highNegativeValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initiate the text to speech
     */
    @Override
    public void onInit(int status) {
        // ready stays 999 until this callback runs; it becomes 1 on success and 0 on failure or an
        // exception. speak() waits on this value.
        if (status == TextToSpeech.SUCCESS) {
            try {
                ready = 1;
                String now = Utils.getLang(this.getApplicationContext());
                // Languages other than es, fr and en fall back to the same locale as es.
                if (now.equalsIgnoreCase("es"))
                    this.speaker.setLanguage(new Locale("ES_es"));
                else if (now.equalsIgnoreCase("fr"))
                    this.speaker.setLanguage(new Locale("fr"));
                else if (now.equalsIgnoreCase("en"))
                    this.speaker.setLanguage(new Locale("en"));
                else this.speaker.setLanguage(new Locale("ES_es"));

                // playStartMessage only speaks if speakerEnabled was already set by a skimoRoute
                // start command when this callback runs.
                if (speaker != null) {
                    startInfoRouteTask();
                    playStartMessage();
                }

                speaker.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String s) {
                    }

                    @Override
                    public void onDone(String s) {
                        // Only the utterance queued with the "dieOnFinish" id shuts the engine
                        // down; all other ids are ignored.
                        if (s.equals("dieOnFinish")) {
                            speakerEnabled = false;
                            if (speaker != null) {
                                speaker.stop();
                                speaker.shutdown();
                                speaker = null;
                            }
                        }
                    }

                    @Override
                    public void onError(String s) {

                    }
                });

            } catch (Exception e) {
                ready = 0;
            }
        } else {
            ready = 0;
            Log.i("SpeakService", "Could not initialize TextToSpeech.");
        }
    }

    public void playStartMessage() {
        speak(getString(R.string.AUDIO_ROUTE_STARTED), "");
    }

    /**
     * Speak message in a new thread
     */
    public void speak(final String textIn, final String actionId) {
        // Both gates must be open: route mode must be active and the audioON extra must be on.
        if (speakerEnabled && speaker != null) {
            if (audioON) {
                Thread place = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Busy-waits on a separate thread until onInit has set ready, so the
                        // caller is not blocked.
                        while (ready == 999) {
                        }

                        if (ready == 1) {

                            HashMap<String, String> map = new HashMap<>();
                            // Routes speech to the media stream, so its volume follows the media
                            // volume.
                            map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                            // The utterance id is what onDone receives, which lets the listener
                            // recognise "dieOnFinish".
                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, actionId);
                            // QUEUE_ADD appends behind any message still playing, so a periodic
                            // status does not cut off the end message.
                            speaker.speak(textIn, TextToSpeech.QUEUE_ADD, map);
                            // Records the spoken text in a shared route variable.
                            RouteMapGlobalvariables.setLastAudioPlayed(textIn);
                        } else {
                            Log.i("", "not ready");
                        }
                    }
                });
                place.start();
            }
        }
    }

    /**
     * Schedule the spoken route status every five minutes
     */
    public void startInfoRouteTask() {
        // The handler is bound to the thread calling this method. Timer-thread ticks are posted
        // back to that thread, where the track figures are read.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        infoRouteTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Status is skipped while paused. Any exception, such as currentTrack
                            // still being null, is caught and printed so the timer keeps running.
                            if (!paused) {

                                Pair<String, String> distance = UnitConverter.getDistanceWithCurrentUnitSystem(Double.valueOf(Math.rint(currentTrack.getDistance())), SharedPreferencesHelper.getInstance(getApplicationContext()).getPreferenceReferenceUnitSystem());
                                if (distance.second.equals(" m")) {
                                    speak(String.format(getString(R.string.AUDIO_ROUTE_STATUS_ANDROID_M),
                                            "" + Math.rint(currentTrack.getDistance()),
                                            "" + (int) currentTrack.getHeight_diff_pos(),
                                            "" + (int) currentTrack.getMean_speed()), "");

                                } else if (distance.second.equals(" km")) {
                                    speak(String.format(getString(R.string.AUDIO_ROUTE_STATUS_ANDROID_KM),
                                            distance.first + " ",
                                            "" + (int) currentTrack.getHeight_diff_pos(),
                                            "" + (int) currentTrack.getMean_speed()), "");

                                } else if (distance.second.equals(" mile") || distance.second.equals(" miles")) {
                                    Pair<String, String> speed = UnitConverter.getSpeedWithCurrentUnitSystem(currentTrack.getMean_speed(), SharedPreferencesHelper.getInstance(getApplicationContext()).getPreferenceReferenceUnitSystem());
                                    Pair<String, String> skiableDrop = UnitConverter.getSkiableDropWithCurrentUnitSystem(Double.valueOf(Math.rint(currentTrack.getHeight_diff_pos())), SharedPreferencesHelper.getInstance(getApplicationContext()).getPreferenceReferenceUnitSystem());
                                    speak(String.format(getString(R.string.AUDIO_ROUTE_STATUS_ANDROID_MILES),
                                            distance.first + " ",
                                            skiableDrop.first + "",
                                            speed.first + ""), "");
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        };
        // The first announcement comes after 5 × 60 × 1000 = 300,000 ms, then one follows every
        // 300,000 ms.
        timer.schedule(infoRouteTask, 5 * 60 * 1000, 5 * 60 * 1000);

    }
}
