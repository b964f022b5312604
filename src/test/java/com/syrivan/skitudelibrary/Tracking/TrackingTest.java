/*
 * Robolectric tests that drive the tracking, gallery, track-list and statistics screens through
 * the UI against an in-process Backend started once for the class, then check what that backend
 * received and what the screens show. openAs prepares the preferences, permissions and location
 * settings for a signed-up user and then launches the app. fix feeds simulated GPS fixes, order
 * relays each intent the app sends to the tracking service, and recordInService records a whole
 * track in that service without the tracker screen. The static Backend, clock and recorded outlive
 * each test, so tracks recorded in later tests start later, further east and higher up. The
 * @Before method empties the server and the local track tables, so every test starts from an empty
 * state.
 */
package com.syrivan.skitudelibrary.Tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.syrivan.skitudelibrary.TrackDetail.TrackDetailTabs;
import com.syrivan.skitudelibrary.TrackDetail.TrackDetailNotProcessed;
import com.syrivan.skitudelibrary.TrackDetail.Summary.SummaryLoadMore;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

import com.bratadex.Combloux.AppHost;
import com.bratadex.Combloux.CoorpMainActivity;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Images.GalleryAdapter;
import com.syrivan.skitudelibrary.Images.ScreenSlidePagerFragment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TrackingActivities.SaveTrackActivity;
import com.syrivan.skitudelibrary.TrackingActivities.Tracker;
import com.syrivan.skitudelibrary.TrackingActivities.TracksListAdapter;
import com.syrivan.skitudelibrary.Utils.NotificationCenter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Activities;
import backend.Backend;

/**
 * Robolectric runs each test in a simulated Android environment, with shadows reachable through
 * shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * One backend serves every test in the class; clean resets it before each test, not this
     * field.
     */
    static Backend b;

    @BeforeClass
    public static void startBackend() {
        // Started once, then reset, so the first test also begins with no accounts or uploads left
        // from an earlier class.
        b = Backend.start();
        b.reset();
    }

    /** Each test starts with no uploads on the server and no tracks on the phone (the app keeps its databases in statics). */
    @Before
    public void clean() {
        b.reset();
        // The helper instance lives across tests, so its rows must be removed by hand; the tables
        // are emptied with DELETE and keep their schema.
        SQLiteDatabase db = DataBaseHelperBratadexTracking.getInstance(AppHost.app()).getMyDataBase();
        for (String table : new String[]{"tracks", "subtracks", "points"}) db.execSQL("DELETE FROM " + table);
    }

    static Activity openAs(String user) {
        if (b.accounts.user(user) == null) b.accounts.signUp(user, user + "@mail.example", "pw");
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(AppHost.app());
        // These preferences are written before launch so the app starts logged in as this user,
        // with the backend's current session id.
        prefs.putBoolean("first_time_run", false);
        prefs.putString("username", user);
        prefs.putString("sessionid", b.accounts.session(user));
        // Location permissions, enabled GPS and the battery-optimization exemption are all set
        // before launch, so the app sees them from its first screen.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((PowerManager) AppHost.app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(AppHost.app().getPackageName(), true);
        // After launch the sync job is run and the looper idled for a second, so the work it posts
        // has finished before the caller touches the UI.
        Activity main = AppHost.launch();
        AppHost.runSyncJob();
        AppHost.idleFor(1000);
        return main;
    }

    static Fragment shown(Activity main) {
        // Runs pending fragment transactions first, so a fragment committed just before is already
        // in main_container when it is looked up.
        main.getFragmentManager().executePendingTransactions();
        AppHost.idleFor(100);
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * time is the fix's wall-clock time, while the elapsed-realtime stamp always comes from the
     * simulated SystemClock.
     */
    static void fix(double lat, double lon, double alt, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        // Accuracy 5 m and speed 3 m/s are the same for every fix; only position, altitude and
        // time vary.
        l.setAccuracy(5);
        l.setSpeed(3);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
    }

    /** Delivers the next order the app sent to the running tracking service, as the host does. */
    static Intent order(ServiceController<TrackingService> svc) {
        // Idles first so the app has sent its intent; the assertion fails if no service start is
        // waiting.
        AppHost.idleFor(100);
        Intent next = shadowOf(AppHost.app()).getNextStartedService();
        assertNotNull(next);
        // Every order is delivered with start id 1, then the looper idles 1.1 s so the service can
        // act on it.
        svc.withIntent(next).startCommand(0, 1);
        AppHost.idleFor(1100);
        return next;
    }

    /** The host lists the tracking service among the running services while it runs. */
    static void running(boolean on) {
        // The shadow ActivityManager reports exactly one running service, or none when on is
        // false.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(AppHost.app(), TrackingService.class);
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(on ? List.of(info) : List.of());
    }

    static View clickable(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    static void boom(Activity main, int label) {
        // Opens the menu button bmb, then clicks the entry whose text is the given string
        // resource.
        main.findViewById(R.id.bmb).performClick();
        clickable(AppHost.withText(main.getWindow().getDecorView(), main.getString(label))).performClick();
    }

    @Test
    public void recordPauseStopSaveAndUploadATrack() {
        Activity main = openAs("tom");
        boom(main, R.string.SN_labTracker);
        Fragment tracker = shown(main);
        assertEquals(Tracker.class, tracker.getClass());
        View v = tracker.getView();
        // Start is clicked on the tracker screen; the 6 s idle passes before the started service
        // intent is read.
        v.findViewById(R.id.btnStart).performClick();
        AppHost.idleFor(6000);
        Intent start = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals("tracker", start.getStringExtra("notificationType"));
        // Robolectric does not run started services by itself, so the service is built from the
        // app's own intent and started here.
        ServiceController<TrackingService> svc = Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
        // From here the app sees the tracking service as running.
        running(true);
        AppHost.idleFor(100);
        long t = System.currentTimeMillis();
        // Ten fixes 0.0005° of latitude apart (about 55.6 m), 3 s apart, descending 10 m each:
        // nine gaps give about 500 m, the value the tracker must show.
        for (int i = 0; i < 10; i++) {
            fix(45.9 + i * 0.0005, 6.6, 1500 - i * 10, t + i * 3000);
            AppHost.idleFor(3000);
        }
        assertTrue(AppHost.texts(v).toString(), AppHost.texts(v).contains("500"));
        // the ongoing notification brings the user back to the running tracker
        Notification ongoing = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent tap = shadowOf(ongoing.contentIntent).getSavedIntent();
        assertEquals("tracker", tap.getAction());
        // A new main activity built from the notification's intent must open the tracker in its
        // recording state, with Pause visible.
        Activity again = Robolectric.buildActivity(CoorpMainActivity.class, tap).setup().get();
        AppHost.idleFor(1100);
        Fragment shownAgain = shown(again);
        assertEquals(Tracker.class, shownAgain.getClass());
        assertEquals(View.VISIBLE, shownAgain.getView().findViewById(R.id.btnPause).getVisibility());

        // Pause sends the "pause" order and swaps in the restart button; restart sends another
        // order whose contents are not checked, and Pause comes back.
        v.findViewById(R.id.btnPause).performClick();
        assertEquals("pause", order(svc).getStringExtra("order"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnReStart).getVisibility());
        v.findViewById(R.id.btnReStart).performClick();
        order(svc);
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnPause).getVisibility());

        // Finish asks for confirmation; only after the positive button is the "stop" order sent.
        v.findViewById(R.id.btnFinish).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("stop", order(svc).getStringExtra("order"));
        // The service is destroyed and dropped from the running list, and the next started
        // activity is taken as the save screen.
        svc.destroy();
        running(false);
        Activity save = AppHost.openStartedActivity();
        ((EditText) save.findViewById(R.id.editTextNameTrack)).setText("Morning run");
        save.findViewById(R.id.text_track_type).performClick();
        AppHost.idleFor(100);
        // The type picker is found by its fragment tag; its list must show the group and both
        // winter types before Snowboard is picked.
        Fragment types = save.getFragmentManager().findFragmentByTag("trackTypesDialogFragment2");
        View list = ((DialogFragment) types).getDialog().findViewById(R.id.list_track_types);
        assertTrue(AppHost.texts(list).containsAll(Arrays.asList("Winter activities", "Ski", "Snowboard")));
        clickable(AppHost.withText(list, "Snowboard")).performClick();
        AppHost.idleFor(100);
        save.findViewById(R.id.privacy_value).performClick();
        AppHost.idleFor(100);
        // In the privacy dialog the negative button chooses "Only me", which the screen then shows
        // next to the type.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(100);
        assertTrue(AppHost.texts(save.getWindow().getDecorView()).containsAll(Arrays.asList("Snowboard", "Only me")));
        // tracks that earlier tests left on the phone may have been sent at start
        int before = b.activities.uploads("track").size();
        save.findViewById(R.id.buttonSaveDataTrack).performClick();
        // Saving closes the save screen at once; the upload itself is awaited afterwards.
        assertTrue(save.isFinishing());
        AppHost.waitFor("the track upload", () -> b.activities.uploads("track").size() > before);
        Activities.Item up = b.activities.uploads("track").get(before);
        assertEquals("Morning run", up.get("name"));
        // The type shown as "Snowboard" is sent in lower case, and "Only me" is sent as privacity
        // "0".
        assertEquals("snowboard", up.get("type"));
        assertEquals("0", up.get("privacity"));
        assertEquals(11, up.points.size()); // the ten fixes and the pause mark
        // Index 5 of a point marks the pause: exactly one of the eleven points carries 1 there.
        assertEquals(1, up.points.stream().filter(p -> p[5] == 1).count());
        // Nine steps of about 55.6 m give about 500 m, checked to within 5 m.
        assertEquals(500, Double.parseDouble(up.get("distance")), 5);
    }

    /** The camera answers the app's capture intent with a picture written where the app asked. */
    static void takePhoto(Activity main, Runnable ask) throws Exception {
        // Storage and camera permissions are granted, and a resolver entry for the capture action
        // is registered, so the app finds a camera to start.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ask.run();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The app names the output Uri in the capture intent; a 4×4 JPEG is written there, as a
        // camera would.
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = AppHost.app().getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // RESULT_OK comes with null data, so the app has to read the picture from the Uri it
        // supplied.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppHost.idleFor(1100);
    }

    @Test
    public void galleryTakesAPhotoUploadsItWithItsPlaceAndShowsIt() throws Exception {
        Activity main = openAs("ann");
        SharedPreferencesHelper.getInstance(AppHost.app()).putBoolean("challenge_recomendation_geophotos", true);
        // The fix is set before the photo is taken, so its upload carries 45.91, 6.62.
        fix(45.91, 6.62, 1400, System.currentTimeMillis());
        Fragment gallery = profileButton(main, R.id.media_button);
        RecyclerView rv = gallery.getView().findViewById(R.id.my_recycler_view);
        // The gallery is ready once the backend has received a timeline request with filter
        // "media".
        AppHost.waitFor("the gallery", () -> b.received("timelineActivity.php").stream().anyMatch(r -> "media".equals(r.get("filter"))));
        takePhoto(main, () -> gallery.getView().findViewById(R.id.fab).performClick());
        AppHost.waitFor("the photo upload", () -> !b.activities.uploads("photo").isEmpty());
        Activities.Item up = b.activities.uploads("photo").get(0);
        // The uploaded photo carries resort 1, the simulated place and a positive timestamp.
        assertEquals(1, up.resort);
        assertEquals(45.91, up.lat, 1e-6);
        assertEquals(6.62, up.lon, 1e-6);
        assertTrue(up.timestamp > 0);
        // The gallery counts as refreshed once its first item has the id the backend gave the
        // upload.
        AppHost.waitFor("the uploaded photo in the gallery", () -> ((GalleryAdapter) rv.getAdapter()).getItemAtPosition(0).getId() == up.id);
        // Clicking the row that shows the owner's name opens the slide viewer.
        clickable(AppHost.withText(gallery.getView(), "ann")).performClick();
        Fragment viewer = shown(main);
        assertEquals(ScreenSlidePagerFragment.class, viewer.getClass());
        // The privacy menu item is fed to the viewer directly; its dialog is awaited because it
        // may appear after later looper work.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy));
        AppHost.waitFor("the privacy dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor("the privacy change", () -> !b.received("updatePrivacity.php").isEmpty());
        // The negative button again means privacy "0", sent for the uploaded photo's id.
        assertEquals(String.valueOf(up.id), b.received("updatePrivacity.php").get(0).get("photo_id"));
        assertEquals("0", b.received("updatePrivacity.php").get(0).get("privacity"));

        // a photo whose row cannot be stored (its second is taken) is not announced as saved
        long now = System.currentTimeMillis() / 1000;
        // Fills ten ids, one for each second from now, with INSERT OR IGNORE keeping any existing
        // row, so a photo taken in these ten seconds collides with a taken _id.
        for (long id = now; id < now + 10; id++) {
            DataBaseHelperBratadexGeophotos.getInstance(AppHost.app()).getWritableDatabase()
                    .execSQL("INSERT OR IGNORE INTO geophotos (_id, name, url) VALUES (?, 'taken', 'https://cdn.example/taken.jpg')", new Object[]{id});
        }
        List<JSONObject> saved = new ArrayList<>();
        // The observer collects every image-saved notification while it stays registered, and it
        // is removed once the second photo has been handled.
        NotificationCenter.NotificationRunnable watch = saved::add;
        NotificationCenter.defaultCenter().addObserver(NotificationCenter.NOTIFICATION_IMAGE_SAVED_LOCAL, watch);
        // Back returns from the viewer to the gallery, whose fab takes the second photo.
        main.onBackPressed();
        takePhoto(main, () -> shown(main).getView().findViewById(R.id.fab).performClick());
        NotificationCenter.defaultCenter().removeObserver(watch);
        assertTrue(saved.isEmpty());
    }

    static String track(String user, String name) {
        if (b.accounts.user(user) == null) b.accounts.signUp(user, user + "@mail.example", "pw");
        // Two placemarks 60 s and 0.01° of latitude apart (about 1.11 km), falling from 1500 m to
        // 1400 m, with a stated distance of 1112 m and duration of 60000 ms.
        String kml = "<Placemark><visibility>0</visibility><when>1767000000</when><Point><coordinates>6.6,45.9,1500</coordinates></Point></Placemark>"
                + "<Placemark><visibility>0</visibility><when>1767000060</when><Point><coordinates>6.6,45.91,1400</coordinates></Point></Placemark>";
        b.activities.upload(user, "track", java.util.Map.of("name", name, "resort_id", "1", "type", "ski", "distance", "1112", "duration", "60000", "privacity", "2",
                "app_timestamp", "1767000000", "date", "2025/12/29", "time", "09:20:00"), kml.getBytes());
        List<Activities.Item> tracks = b.activities.uploads("track");
        // Returns the id of the newest track upload, as a string for comparing with request
        // parameters.
        return String.valueOf(tracks.get(tracks.size() - 1).id);
    }

    static Fragment profileButton(Activity main, int button) {
        ((AHBottomNavigation) main.findViewById(R.id.bottomBar)).setCurrentItem(4);
        Fragment profile = shown(main);
        AppHost.waitFor("the profile", () -> profile.getView().findViewById(button) != null);
        profile.getView().findViewById(button).performClick();
        return shown(main);
    }

    @Test
    public void trackListOpensTheProcessedTrackItsPhotosAndSummary() {
        String id = track("liz", "Blue run");
        // The photo's time (1767000030) and latitude 45.905 both fall between the track's two
        // points.
        b.activities.upload("liz", "photo", java.util.Map.of("id_resort", "1", "date", "2025/12/29", "time", "09:20:30", "lat", "45.905", "long", "6.6",
                "name", "top", "app_timestamp", "1767000030"), new byte[]{1, 2, 3});
        Activity main = openAs("liz");
        SharedPreferencesHelper.getInstance(AppHost.app()).putBoolean("challenge_recomendation_tracks", true);
        Fragment list = profileButton(main, R.id.tracks_button);
        RecyclerView rv = list.getView().findViewById(R.id.my_recycler_view);
        // More than one item means the track row has loaded alongside at least one other item.
        AppHost.waitFor("the track list", () -> rv.getAdapter().getItemCount() > 1);
        // 1112 m is shown as "1.11 km" and 60000 ms as "0:01:00".
        assertTrue(AppHost.texts(list.getView()).containsAll(Arrays.asList("Ski", "1.11 km", "0:01:00")));
        clickable(AppHost.withText(list.getView(), "1.11 km")).performClick();
        AppHost.waitFor("the track detail", () -> shown(main) instanceof TrackDetailTabs); // details and the track's photos
        TabLayout tabs = shown(main).getView().findViewById(R.id.tab_layout);
        assertNotNull(tabs.getTabAt(1).getCustomView().findViewById(R.id.icon)); // the photos tab keeps its icon
        ViewPager pager = shown(main).getView().findViewById(R.id.pager);
        // The detail pager has exactly two pages: the details and the track's photos.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        AppHost.idleFor(500);
        RecyclerView photos = shown(main).getView().findViewById(R.id.recycler_photos_detail_track);
        // The photos page lists the one photo uploaded for this track.
        assertEquals(1, photos.getAdapter().getItemCount());
        pager.setCurrentItem(0);
        AppHost.idleFor(500);
        // The detail request names the track by the id the backend gave it.
        assertEquals(id, b.received("trackDetail.php").get(0).get("id"));
        View detail = shown(main).getView();
        // Unlike the list row, the detail page rounds 1112 m to "1.1 km".
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("Blue run", "0:01:00", "1.1 km")));
        clickable(AppHost.withText(detail, main.getString(R.string.LAB_SUMMARY_SEE_ALL))).performClick();
        Fragment summary = shown(main);
        assertEquals(SummaryLoadMore.class, summary.getClass());
        assertTrue(AppHost.texts(summary.getView()).containsAll(Arrays.asList("Average speed", "Descent", "Lowest point")));
    }

    @Test
    public void statisticsShowTheUsersTotalsPerActivity() {
        track("kim", "Red run");
        Activity main = openAs("kim");
        profileButton(main, R.id.stats_button);
        AppHost.waitFor("the statistics", () -> AppHost.texts(shown(main).getView()).containsAll(Arrays.asList("Ski", "1.1 km", "0h 01m")));
        // The statistics request sends the username Base64-encoded; flag 0 is Base64.DEFAULT.
        assertEquals("kim", new String(android.util.Base64.decode(b.received("profile_statistics.php").get(0).get("username"), 0)));
    }

    /**
     * Shared by every recorded track: each recording moves it one hour on, plus 3 s per fix, so
     * fix times keep increasing across tests.
     */
    static long clock = System.currentTimeMillis();
    /**
     * Counts the tracks recorded so far in the class; each one shifts the next track 0.01° east
     * and 200 m higher.
     */
    static int recorded;

    /** Records a short track in the tracking service, started and stopped as the tracker does. */
    static void recordInService(int fixes) {
        Intent start = new Intent(AppHost.app(), TrackingService.class).putExtra("notificationType", "tracker");
        // The tracker's start intent is rebuilt here, with the same notificationType the tracker
        // sends.
        ServiceController<TrackingService> svc = Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
        AppHost.idleFor(100);
        clock += 3600000;
        for (int i = 0; i < fixes; i++) {
            // Latitude steps of 0.0005° (about 55.6 m) and a 10 m fall per fix give n fixes about
            // (n−1)×55.6 m of distance and (n−1)×10 m of drop: 4 fixes give 166 m and 30 m.
            fix(45.9 + i * 0.0005, 6.6 + recorded * 0.01, 1500 + recorded * 200 - i * 10, clock += 3000);
            AppHost.idleFor(3000);
        }
        recorded++;
        // The stop order goes in as start id 2, after the start's id 1.
        svc.withIntent(new Intent(AppHost.app(), TrackingService.class).putExtra("order", "stop")).startCommand(0, 2);
        svc.destroy(); // the host ends the service that stopped itself
        AppHost.idleFor(100);
    }

    /** The list's row that shows the text, scrolled into view (the newest track comes first, by the second it began in). */
    static View row(RecyclerView rv, String text) {
        // Scrolls to each position in turn, since a view holder exists only for a row laid out on
        // screen.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            AppHost.idleFor(100);
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (AppHost.withText(row, text) != null) return row;
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void localTrackIsListedShownUnprocessedAndDeleted() {
        Activity main = openAs("max");
        // With the session set to "expired", the uploads of the tracks recorded next are refused,
        // so the tracks stay on the phone.
        SharedPreferencesHelper.getInstance(AppHost.app()).putString("sessionid", "expired");
        SharedPreferencesHelper.getInstance(AppHost.app()).putBoolean("challenge_recomendation_tracks", true);
        // Four fixes make a 166 m track with a 30 m drop; three fixes make a 111 m track.
        recordInService(4);
        recordInService(3);
        // the upload queue's restart keeps the recorded tracks (saved) while their upload is refused
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("the refused uploads", () -> b.received("upload.php").size() == 2);
        Fragment list = profileButton(main, R.id.tracks_button);
        RecyclerView rv = list.getView().findViewById(R.id.my_recycler_view);
        // The list is loaded once its progress bar is gone.
        AppHost.waitFor("the track list", () -> list.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        AppHost.idleFor(500);
        assertEquals(3, rv.getAdapter().getItemCount()); // the header and the two local tracks
        assertTrue(AppHost.texts(row(rv, "166 m")).contains("30")); // distance and drop
        // The 111 m track is opened by clicking its distance.
        clickable(AppHost.withText(row(rv, "111 m"), "111 m")).performClick();
        Fragment detail = shown(main);
        assertEquals(TrackDetailNotProcessed.class, detail.getClass());
        // A track the server has not processed opens the not-processed detail, which shows its
        // message and the local distance.
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.rel_message_track_not_processed).getVisibility());
        assertTrue(AppHost.texts(detail.getView()).contains("111 m"));
        RoboMenu menu = new RoboMenu(main);
        detail.onCreateOptionsMenu(menu, main.getMenuInflater());
        // The last item of the detail's own options menu is chosen; the test relies on it being
        // delete, which the toast then confirms.
        detail.onOptionsItemSelected(menu.getItem(menu.size() - 1));
        AppHost.idleFor(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(500);
        assertEquals(main.getString(R.string.LAB_DELETED_TRACK), ShadowToast.getTextOfLatestToast());
        Fragment back = shown(main);
        // After the delete only the header and the 166 m track remain.
        assertEquals(2, ((RecyclerView) back.getView().findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        assertTrue(AppHost.texts(back.getView()).contains("166 m"));
        // a track saved while the list is open comes on top, and the one listed already stays once
        recordInService(5);
        Robolectric.buildActivity(SaveTrackActivity.class, new Intent().putExtra("trackTypeSelected", "ski")).setup().get().findViewById(R.id.buttonSaveDataTrack).performClick();
        AppHost.idleFor(500);
        TracksListAdapter rows = (TracksListAdapter) ((RecyclerView) back.getView().findViewById(R.id.my_recycler_view)).getAdapter();
        assertEquals(3, rows.getItemCount());
        assertEquals("222 m", rows.getItemAtPosition(0).getDistance());
        // the list queued the refused uploads again: they end here, not with the next test's session
        AppHost.waitFor("the upload bar to hide", () -> main.findViewById(R.id.subBar).getVisibility() == View.GONE);
    }

    @Test
    public void openTrackListTakesEveryUploadAndEachTrackKeepsItsOwnHeightsAndLine() throws Exception {
        Activity main = openAs("ned");
        // Two photos put the server's ids past the local ones, as the upload handler matches a row by
        // either; the two uploads may end in any order.
        for (int i = 0; i < 2; i++) b.activities.upload("ned", "photo", java.util.Map.of("id_resort", "1"), new byte[]{1});
        String session = SharedPreferencesHelper.getInstance(AppHost.app()).getString("sessionid", "");
        SharedPreferencesHelper.getInstance(AppHost.app()).putString("sessionid", "expired");
        SharedPreferencesHelper.getInstance(AppHost.app()).putBoolean("challenge_recomendation_tracks", true);
        recordInService(4);
        // Twenty fixes make about 1055 m of distance and a 190 m drop.
        recordInService(20); // starts 200 m above where the first ended
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast's two refused uploads come first; opening the list queues both again,
        // which makes four requests in all.
        AppHost.waitFor("the refused uploads", () -> b.received("upload.php").size() == 2);
        Fragment list = profileButton(main, R.id.tracks_button);
        RecyclerView rv = list.getView().findViewById(R.id.my_recycler_view);
        AppHost.waitFor("the list's refused uploads", () -> b.received("upload.php").size() == 4 && main.findViewById(R.id.subBar).getVisibility() == View.GONE);
        // Fails unless a row shows "1.05 km".
        row(rv, "1.05 km"); // 1,055 m, not "1 km"
        // The real session is restored and the queue restarted, so both tracks upload while the
        // list stays open.
        SharedPreferencesHelper.getInstance(AppHost.app()).putString("sessionid", session);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TracksListAdapter rows = (TracksListAdapter) rv.getAdapter();
        // A row counts as uploaded once it has a share URL.
        AppHost.waitFor("both uploads in the open list", () -> rows.getItemAtPosition(0).getShareUrl() != null && rows.getItemAtPosition(1).getShareUrl() != null);
        for (Activities.Item up : b.activities.uploads("track")) {
            // For a track of n points the drop is (n−1)×10 m, so 4 points give 30 m and 20 give
            // 190 m; each upload keeps its own heights.
            assertEquals(up.points.size() * 10 - 10, Double.parseDouble(up.get("max_height")) - Double.parseDouble(up.get("min_height")), 1);
            // The uploaded KML file is read back from the server's file store by the name given in
            // the upload.
            String kml = new String(new java.net.URL("https://data2.uploads.example/user_data/files/" + up.file).openStream().readAllBytes());
            assertTrue(kml.contains("<LineString>")); // the line after the last pause (here the only one)
        }
    }

    @Test
    public void savedTrackUploadsWhenTheNetworkComesBack() {
        Activity main = openAs("sue");
        String session = SharedPreferencesHelper.getInstance(AppHost.app()).getString("sessionid", "");
        SharedPreferencesHelper.getInstance(AppHost.app()).putString("sessionid", "expired");
        recordInService(4);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("the refused upload", () -> !b.received("upload.php").isEmpty());
        // The refused upload must end, and the upload bar hide, before the session is restored.
        AppHost.waitFor("the upload bar to hide", () -> main.findViewById(R.id.subBar).getVisibility() == View.GONE);
        // A refused upload leaves the server with no track.
        assertTrue(b.activities.uploads("track").isEmpty());
        SharedPreferencesHelper.getInstance(AppHost.app()).putString("sessionid", session);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The restored session and a new connectivity broadcast let the saved track upload.
        AppHost.waitFor("the track upload", () -> !b.activities.uploads("track").isEmpty());
        // The four fixes arrive as four points; with no pause in this track, no pause mark is
        // added.
        assertEquals(4, b.activities.uploads("track").get(0).points.size());
    }
}
