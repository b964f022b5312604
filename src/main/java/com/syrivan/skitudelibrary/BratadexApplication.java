/*
 * Application subclass that sets up process-wide state when the process starts: fonts, the
 * date-time library, static globals read from resources and preferences, database instances,
 * welcome slides, the Facebook events SDK, two broadcast receivers, and a full database-download
 * job plus a backend sync. Foreground and background events from BackgroundManager update the
 * isInBackground flag. Every return to the foreground after the first one schedules the lighter
 * download job. Download-finished broadcasts come back through DownloadStateReceiver, which
 * reloads the matching database helper and may notify one registered callback. Most state is
 * shared through Globalvariables statics and SharedPreferences, so the order of the onCreate steps
 * decides which values each step can see.
 */
package com.syrivan.skitudelibrary;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.syrivan.skitudelibrary.Databases.DataBaseDownloaderJob;
import com.syrivan.skitudelibrary.Databases.DataBaseDownloaderSimpleJob;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Geofencing.PoligonGeofenceIntentService;
import com.syrivan.skitudelibrary.Helpers.DatabaseInstantiatorHelper;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Meteo.di.Injection;
import com.syrivan.skitudelibrary.Meteo.util.FontsTool;
import com.syrivan.skitudelibrary.Routes.RouteTrackingService;
import com.syrivan.skitudelibrary.Tracking.TrackingService;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.NetworkChangeReceiver;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeItem;
import com.facebook.appevents.AppEventsLogger;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Listens to BackgroundManager from the end of onCreate until onTerminate. Its foreground and
 * background callbacks drive the isInBackground flag and the re-sync on later returns to the
 * foreground.
 */
public class BratadexApplication extends MultiDexApplication implements BackgroundManager.Listener {
    //shared Preferences to control the app
    public SharedPreferences configPreferences;
    /**
     * Built once in onCreate with this application as its context, and public so other components
     * can reach it.
     */
    public Injection injection;
    /**
     * Assigned right after super.onCreate, so getInstance returns null for anything that runs
     * before that point.
     */
    private static BratadexApplication mInstance;
    /**
     * Kept so onTerminate can unregister it from LocalBroadcastManager; it is set to null
     * afterwards so it is not unregistered twice.
     */
    DownloadStateReceiver mDownloadStateReceiver;
    NetworkChangeReceiver mNetworkChangeReceiver;
    /**
     * Created on the first getTracker call and reused afterwards.
     */
    private Tracker mTracker = null;
    public static final String TAG = "BratadexApplication";

    /**
     * Each entry pairs the key FontsTool stores a typeface under with its asset path. The
     * constructor takes the key first and the path second, which is the reverse of the field
     * declaration order.
     */
    public static enum Fonts {
        OPEN_SANS_BOLD("OPEN_SANS_BOLD", "fonts/opensans_bold.ttf"),
        OPEN_SANS_LIGHT("OPEN_SANS_LIGHT", "fonts/opensans_light.ttf"),
        OPEN_SANS_REGULAR("OPEN_SANS_REGULAR", "fonts/opensans_regular.ttf");

        public final String path;
        public final String key;

        private Fonts(String key, String path) {
            this.path = path;
            this.key = key;
        }
    }

    /**
     * Starts false, is set true by onBecameBackground and false by onBecameForeground.
     */
    boolean isInBackground = false;

    /**
     * Single hook, fired by DownloadStateReceiver only after the app-data metadata has been
     * reloaded.
     */
    public interface ApplicationLifecycleCallbacks {
        void onAppDBDownloaded();
    }

    /**
     * Holds at most one listener: each setApplicationCallbacks call replaces the previous one, and
     * null means nobody is notified.
     */
    ApplicationLifecycleCallbacks applicationLifecycleCallbacks;

    public void setApplicationCallbacks(ApplicationLifecycleCallbacks callbacks) {
        this.applicationLifecycleCallbacks = callbacks;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        injection = new Injection(this);
        FontsTool.getInstance().loadFont(this, Fonts.OPEN_SANS_BOLD.key, Fonts.OPEN_SANS_BOLD.path)
                .loadFont(this, Fonts.OPEN_SANS_LIGHT.key, Fonts.OPEN_SANS_LIGHT.path)
                .loadFont(this, Fonts.OPEN_SANS_REGULAR.key, Fonts.OPEN_SANS_REGULAR.path);
        // The ThreeTen backport is initialised only on Lollipop and later; on older releases this
        // step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AndroidThreeTen.init(this);
        }

        //Restore preferences
        configPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Records the process start in epoch milliseconds; onBecameForeground updates it on each
        // later return.
        lastForegroundCall = System.currentTimeMillis();
        // Must run before setWelcomes and the first sync, because both read Globalvariables,
        // including the resort id set here.
        setGlobalVariables();
        ProfileHelper.setupVolley(getApplicationContext());
        DatabaseInstantiatorHelper.createDatabaseInstances(this);
        DataBaseHelperAppData.getInstance(this).getMetadataInfo(this);
        // Runs after the metadata read, so the booking-link slide depends on the global value
        // present at this moment.
        setWelcomes();
        // The geofencing flag is set on every process start; the user's preference still decides.
        setGeofencing(true);
        // An empty stored events id skips the Facebook activation and the user id assignment.
        if (!SharedPreferencesHelper.getInstance(getApplicationContext()).getString("id_facebook_events", "").isEmpty()) {
            Log.i("tram", "id_facebook_events: " + SharedPreferencesHelper.getInstance(getApplicationContext()).getString("id_facebook_events", ""));
            // If the app isn't running, this initializes the SDK.
            AppEventsLogger.activateApp(getApplicationContext(), SharedPreferencesHelper.getInstance(getApplicationContext()).getString("id_facebook_events", ""));

            AppEventsLogger.setUserID(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("id_facebook_events", ""));
        }
        // The filter's action is BROADCAST_ACTION
        IntentFilter statusIntentFilter = new IntentFilter(
                "com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier");
        // Instantiates a new DownloadStateReceiver
        mDownloadStateReceiver = new DownloadStateReceiver();
        // Registers the DownloadStateReceiver and its intent filters
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadStateReceiver,
                statusIntentFilter);

        // The filter's action is the system's connectivity change
        IntentFilter networkStatusIntentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        // Instantiates a new NetworkChangeReceiver
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        // Registers the NetworkChangeReceiver and its intent filters
        registerReceiver(mNetworkChangeReceiver,
                networkStatusIntentFilter);
        // Code 0 schedules the full download job. Foreground returns later pass 1 for the simple
        // job.
        startSynchroTaskwithCode(0);
        // Registered last, so no foreground or background callback reaches this object before the
        // receivers and the first sync are set up.
        BackgroundManager.get().registerListener(this);
    }

    /**
     * Builds the slide list: the splash slide, slide 1, 4 and 5 are always added; slide 2 only
     * with a non-empty booking link; slide 3 only when check_season is true. For example, with no
     * booking link and check_season false there are 4 slides; with both present there are 6.
     */
    public void setWelcomes() {
        //Generate arrayslides
        ArrayList<CoorpWelcomeItem> slides = new ArrayList<>();
        // The splash slide passes 0 as its subtitle resource.
        slides.add(new CoorpWelcomeItem(R.string.WELCOME_CORPO_SPLASH, 0, R.drawable.welcome_resource_slide_0));
        slides.add(new CoorpWelcomeItem(R.string.WELCOME_CORPO_TITLE_1, R.string.WELCOME_CORPO_SUBTITLE_1, R.drawable.welcome_resource_slide_1));
        if (Globalvariables.getBookingLink() != null && !Globalvariables.getBookingLink().isEmpty()) {
            slides.add(new CoorpWelcomeItem(R.string.WELCOME_CORPO_TITLE_2, R.string.WELCOME_CORPO_SUBTITLE_2, R.drawable.welcome_resource_slide_2));
        }

        if (SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("check_season", false))
            slides.add(new CoorpWelcomeItem(R.string.WELCOME_CORPO_TITLE_3, R.string.WELCOME_CORPO_SUBTITLE_3, R.drawable.welcome_resource_slide_3));
        slides.add(new CoorpWelcomeItem(R.string.WELCOME_CORPO_TITLE_4, R.string.WELCOME_CORPO_SUBTITLE_4, R.drawable.image_welcome_corpo_4));
        slides.add(new CoorpWelcomeItem(R.string.WELCOME_CORPO_TITLE_5, R.string.WELCOME_CORPO_SUBTITLE_5, R.drawable.image_welcome_corpo_5));
        Globalvariables.setWelcomeSlides(slides);
    }

    /**
     * Writes the "geofencing" key in SharedPreferencesHelper's store. apply updates memory at once
     * and writes to disk asynchronously.
     */
    public void setGeofencing(boolean value) {
        SharedPreferences.Editor sp = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
        sp.putBoolean("geofencing", value);
        sp.apply();
    }

    public boolean isInBackground() {
        return this.isInBackground;
    }

    /**
     * The first call after process start only counts the launch; onCreate has already scheduled
     * the full sync. For example, a stored openCount of 4 becomes 5. Every later call records the
     * time and schedules the simple job.
     */
    @Override
    public void onBecameForeground() {
        isInBackground = false;
        if (firsTime) {
            firsTime = false;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            openCount = sharedPref.getInt("openCount", 0);
            openCount++;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("openCount", openCount);
            // commit writes synchronously, so the new count is on disk before the method returns.
            editor.commit();
        } else {
            lastForegroundCall = System.currentTimeMillis();
            // Sync data on return to foreground
            startSynchroTaskwithCode(1);
        }
    }

    @Override
    public void onBecameBackground() {
        isInBackground = true;
        // App in background
    }

    /**
     * Epoch milliseconds of the process start or of the latest return to the foreground after the
     * first.
     */
    long lastForegroundCall;

    /**
     * Loaded from default preferences and incremented once, on the first foreground event of the
     * process.
     */
    int openCount;
    /**
     * True until the first onBecameForeground, which uses it to tell a fresh launch from a return
     * to the foreground.
     */
    boolean firsTime = true;

    /**
     * Undoes what onCreate registered. The geofence service is stopped only when "pref_geofencing"
     * (default true) in the default preferences is set and the service is running. That key
     * differs from the "geofencing" key written by setGeofencing.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mDownloadStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadStateReceiver);
            mDownloadStateReceiver = null;
        }
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver);
            mNetworkChangeReceiver = null;
        }
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_geofencing", true)) {
            if (Utils.isMyServiceRunning(PoligonGeofenceIntentService.class, this)) {
                Intent geofenceIntent = new Intent(getApplicationContext(), PoligonGeofenceIntentService.class);
                stopService(geofenceIntent);
            }
        }
        BackgroundManager.get().unregisterListener(this);
    }

    /**
     * Returns null until onCreate has assigned mInstance.
     */
    public synchronized static BratadexApplication getInstance() {
        return mInstance;
    }

    // Schedule the database download job and sync with the backend
    public void startSynchroTaskwithCode(int code) {
        //0 normal, otherwise simple
        if (Utils.isInternetActive(getApplicationContext())) {
            // The whole method does nothing when Utils reports no internet: no job, no token, no
            // session, no upload and no profile sync. Here code 0 selects the full job and any
            // other value selects the simple one.
            switch (code) {
                case 0:
                    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
                    // Cancels every job scheduled through this dispatcher, including one with the
                    // other tag, so at most one download job from this class is pending.
                    dispatcher.cancelAll();
                    Job myJob = dispatcher.newJobBuilder()
                            .setService(DataBaseDownloaderJob.class) // the JobService that will be called
                            .setTag("DataBaseDownloaderJob-tag")        // uniquely identifies the job
                            .setRecurring(false)
                            .setTrigger(Trigger.executionWindow(0, 0))
                            .build();
                    dispatcher.schedule(myJob);
                    break;
                default:
                    FirebaseJobDispatcher dispatcherSimple = new FirebaseJobDispatcher(new GooglePlayDriver(this));
                    dispatcherSimple.cancelAll();
                    Job myJobSimple = dispatcherSimple.newJobBuilder()
                            .setService(DataBaseDownloaderSimpleJob.class) // the JobService that will be called
                            .setTag("DataBaseDownloaderSimpleJob-tag")        // uniquely identifies the job
                            .setRecurring(false)
                            .setTrigger(Trigger.executionWindow(0, 0))
                            .build();
                    dispatcherSimple.schedule(myJobSimple);
                    break;
            }

            // The backend calls run on a separate thread: the registration id is sent first, and
            // only when non-empty; then the session is posted.
            new Thread(new Runnable() {
                public void run() {
                    //Scehdule token to backend;
                    String regId = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("registration_id", "");
                    if (regId != null && !regId.isEmpty())
                        HTTPFunctions.sendRegistrationIdToBackend(regId, getApplicationContext());
                    //Send app session
                    setNewAppSession();
                }
            }).start();
            startUploadQueueIfNeeded();
            // The profile is synchronised only when both a username and a password are stored
            // non-empty.
            if (!SharedPreferencesHelper.getInstance(this).getString("username", "").isEmpty() &&
                    !SharedPreferencesHelper.getInstance(this).getString("pass", "").isEmpty()) {
                ProfileHelper.syncronizeProfileSettings(SharedPreferencesHelper.getInstance(this).getString("username", ""), configPreferences, getApplicationContext(), false);
            }

        }
    }

    /**
     * Skipped entirely while either tracking service is running. Otherwise it analyses local
     * tracks, then uploads tracks with status 'saved' whose url is NULL or blank, then uploads
     * queued geophotos.
     */
    public void startUploadQueueIfNeeded() {
        Log.i("Upload", "Start analizeLocalTracksAndUpdateIfNeeded : ");
        if (!Utils.isMyServiceRunning(TrackingService.class, this) && !Utils.isMyServiceRunning(RouteTrackingService.class, this)) {
            DataBaseHelperBratadexTracking.getInstance(this).analizeLocalTracksAndUpdateIfNeeded(getApplicationContext());
            DataBaseHelperBratadexTracking.getInstance(this).uploadTracks(this, "WHERE status = \'saved\' AND (url is NULL or trim(url) = \'\')");
            DataBaseHelperBratadexGeophotos.getInstance(this).uploadGeophotosInCue(this);
        }
    }

    public void setGlobalVariables() {
        Resources res = this.getResources();
        // The resort_id resource must hold a decimal integer; otherwise Integer.parseInt throws
        // and onCreate fails.
        Globalvariables.setIdResort(Integer.parseInt(res.getString(R.string.resort_id)));
        Globalvariables.setIdResortsArray(res.getString(R.string.id_resorts_array));
        Globalvariables.setModalShowed(false);
        Globalvariables.setEstatNavegacio(0);
        Globalvariables.setNavigatorDisclamerSeen(false);
        Log.i("season", "Config app acabada");

        // A resort id of 0 means the build is not tied to one resort. The id chosen in the
        // launcher and stored in preferences is used instead, except for the com.syrivan.NPY
        // package.
        if ((Globalvariables.getIdResort() == 0) && (!this.getPackageName().equals("com.syrivan.NPY"))) {
            // Uses the launcher-chosen id when one is stored; without one, the resort id stays 0.
            Globalvariables.setIdResort(SharedPreferencesHelper.getInstance(this).getInt("idLauncher", Globalvariables.getIdResort()));
            Globalvariables.setAvatarResort_url(SharedPreferencesHelper.getInstance(this).getString("resortAvatarUrl", ""));
        }
    }

    /**
     * Synchronized so that concurrent first calls create exactly one tracker. The property id
     * comes from preferences and defaults to an empty string.
     */
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(SharedPreferencesHelper.getInstance(this).getString("id_google_analytics",""));
            mTracker.enableExceptionReporting(true);
            // Automatic activity tracking is off, so screens are reported only through
            // sendScreenNameToAnalytics.
            mTracker.enableAutoActivityTracking(false);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    /**
     * Sends a screen view with custom dimension 1 set to the resort name ("-" when unset) and
     * dimension 2 set to the app language.
     */
    public void sendScreenNameToAnalytics(String name) {
        Tracker t = getTracker();
        t.setScreenName(name);
        String resortName = SharedPreferencesHelper.getInstance(this).getString("nameResort", "-");
        String appLang = Utils.getLang(getApplicationContext());
        t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, resortName).setCustomDimension(2, appLang).build());
    }

    /**
     * Same as the one-argument version, plus custom dimension 3 carrying the given key.
     */
    public void sendScreenNameToAnalytics(String name, String key) {
        Tracker t = getTracker();
        t.setScreenName(name);
        String resortName = SharedPreferencesHelper.getInstance(this).getString("nameResort", "-");
        String appLang = Utils.getLang(getApplicationContext());
        t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, resortName).setCustomDimension(2, appLang).setCustomDimension(3, key).build());
    }

    /**
     * Registered with LocalBroadcastManager, so it receives only in-process broadcasts on the
     * download-notifier action.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the AppData and BratadexData broadcasts trigger work. Other database names are
            // ignored.
            switch (intent.getStringExtra("dataBaseName")) {
                case BratadexConstants.APP_DATA_BASE:
                    // Metadata is reloaded before the callback fires, so the listener sees the
                    // updated app data.
                    DataBaseHelperAppData.getInstance(getApplicationContext()).getMetadataInfo(getApplicationContext());
                    //Tell activity listener than appData has been updated
                    if (applicationLifecycleCallbacks != null) {
                        applicationLifecycleCallbacks.onAppDBDownloaded();
                    }
                    break;
                case BratadexConstants.BRATADEX_DATA_BASE:
                    // Reloads resort data for the current resort id and last known location,
                    // resetting the resort globals.
                    DataBaseHelperBratadexData.getInstance(getApplicationContext()).getResortDataAndResetResortGlobals(Globalvariables.getIdResort(), getApplicationContext(), Globalvariables.getmLastLocation());
                    break;
            }
        }
    }

    /**
     * Registers a new app session on the server
     */
    public void setNewAppSession() {
        // Builds the session fields and posts them; the call blocks on network I/O, which is why
        // startSynchroTaskwithCode runs it on its own thread. Optional fields are added only when
        // non-empty.
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("app_id", getPackageName());
            contentValues.put("app_version", getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // app_id is put before the package lookup, so it is still sent when the lookup throws;
            // only app_version falls back to "-".
            contentValues.put("app_version", "-");
        }
        if (!SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "").isEmpty())
            contentValues.put("username", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", ""));
        if (!SharedPreferencesHelper.getInstance(getApplicationContext()).getString("usageConditionsAppId", "").isEmpty())
            contentValues.put("usage_conditions_app_id", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("usageConditionsAppId", ""));
        if (!SharedPreferencesHelper.getInstance(getApplicationContext()).getString("usageConditionsBratadexId", "").isEmpty())
            contentValues.put("usage_conditions_bratadex_id", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("usageConditionsBratadexId", ""));
        contentValues.put("device_platform", "Android");
        contentValues.put("device_model", Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.PRODUCT);
        contentValues.put("os_version", "Android " + android.os.Build.VERSION.RELEASE);
        String user = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
        if (!user.isEmpty())
            contentValues.put("userlogged", Base64.encodeToString(user.getBytes(), Base64.NO_WRAP));
        if (!SharedPreferencesHelper.getInstance(getApplicationContext()).getString("registration_id", "").isEmpty())
            contentValues.put("device_token", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("registration_id", ""));
        contentValues.put("lang", Utils.getLang(getApplicationContext()));
        contentValues.put("user_lang", Locale.getDefault().getLanguage());
        Location location = Globalvariables.getmLastLocation();
        if (location != null) {
            contentValues.put("lat", String.valueOf(location.getLatitude()));
            contentValues.put("lon", String.valueOf(location.getLongitude()));
        }

        // A resort id of 0 is left out of the request.
        if (Globalvariables.getIdResort() != 0)
            contentValues.put("id_resort", Globalvariables.getIdResort());
        try {
            // Making a request to url and getting response
            String url = "https://data.resortapp.example/setNewAppSession.php?";
            JSONObject jsonObject = HTTPFunctions.makePostUrlRequestJsonObject(url, contentValues, getApplicationContext(), false);
            // Getting JSONObject Node
            if (jsonObject != null) {
                // A true is_validated marks the mail as validated and false clears it; a null
                // response leaves the flag unchanged. An exception such as a missing key is caught
                // and also leaves the flag as it was.
                if (jsonObject.getBoolean("is_validated")) {
                    Globalvariables.setMailValidated(true);
                } else {
                    Globalvariables.setMailValidated(false);
                }
            }
        } catch (Exception ex) {

        }
    }
}
