/*
 * Runs end-to-end scenarios against the real app under Robolectric and the backend: the navigator,
 * the seasonal routes link, QR-scanned timed routes, and a timed route's track upload. Shared
 * helpers open the main activity with the first run skipped and location granted, feed simulated
 * GPS fixes, tap views by their visible text, read the fragment in the main container, and turn a
 * string into a camera frame holding a QR code. Several helpers are public static so other test
 * classes reuse them. The app's preferences outlive each test, so tests that depend on the season
 * write it before opening the main activity, and the priority test restores the shortest-route
 * choice the others route by.
 */
package com.syrivan.skitudelibrary.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratadex.Combloux.AppHost;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrivan.skitudelibrary.Challenges.ChallengeDetail;
import com.syrivan.skitudelibrary.QrRoutes.QrScanRoutes;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Routes.ItemRoute;
import com.syrivan.skitudelibrary.Routes.RouteMap;
import com.syrivan.skitudelibrary.Routes.RouteTrackingService;
import com.syrivan.skitudelibrary.Routes.RoutesList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Locale;

import backend.Activities;
import backend.Backend;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class NavigatorJobsTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start().reset();
    }

    /**
     * Sets the first-run flag off so the launch skips the welcome flow, and grants both location
     * permissions. It then launches, runs the sync job and idles a second so the main screen and
     * its first fragment are in place before the caller uses the returned activity.
     */
    public static Activity openMain() {
        // Written where the app reads them (its preferences helper outlives a test's application).
        SharedPreferencesHelper.getInstance(AppHost.app()).putBoolean("first_time_run", false);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = AppHost.launch();
        AppHost.runSyncJob();
        AppHost.idleFor(1000);
        return main;
    }

    /**
     * Uses the current wall-clock time as the fix time and idles two seconds afterwards, which is
     * enough for tests that don't care about timing.
     */
    public static void moveTo(double lat, double lon) {
        moveTo(lat, lon, System.currentTimeMillis(), 2000);
    }

    /**
     * Builds a GPS fix with 5 m accuracy and the given wall time, but takes elapsed real time from
     * the current clock. Passing explicit times lets a track span minutes without waiting: the
     * timed route spaces its fixes 600000 ms, ten minutes, apart.
     */
    public static void moveTo(double lat, double lon, long time, long thenIdle) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // Hands the fix to the shadow location manager, which passes it to the app's registered
        // listeners. The idle then lets the work they post run.
        shadowOf(manager).simulateLocation(location);
        AppHost.idleFor(thenIdle);
    }

    /**
     * Finds a view that shows the text, then climbs to the nearest ancestor that has a click
     * listener, because a label inside a row or button often isn't clickable itself. The climb
     * stops at the top view. When nothing shows the text, the failure message lists every text
     * that is on screen.
     */
    public static void tap(View root, String text) {
        View view = AppHost.withText(root, text);
        assertNotNull("no view shows " + text + " in " + AppHost.texts(root), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idleFor(500);
    }

    /**
     * Runs pending fragment transactions first, so a replacement committed by the last click is
     * found, not the fragment it replaced.
     */
    public static Fragment shown(Activity main) {
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void navigatorGuidesDownTheSlopeToTheSkiPatrolAndStopsFromTheNotification() throws Exception {
        // Registers English as available in the speech shadow before the app creates its speech
        // engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        Activity main = openMain();
        moveTo(45.8820, 6.6705);
        main.findViewById(R.id.bmb).performClick();
        tap(main.getWindow().getDecorView(), main.getString(R.string.LAB_NAVIGATOR));
        assertEquals(PreNavigator.class, shown(main).getClass());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The navigator screen opens on the pre-navigator fragment, and the destination button
        // switches to the destination picker.
        shown(main).getView().findViewById(R.id.button_desti).performClick();
        assertEquals(Destination.class, shown(main).getClass());
        shown(main).getView().findViewById(R.id.button_services).performClick();
        AppHost.idleFor(1000);
        // The services list holds the ski patrol row. Selecting it and confirming it as the end
        // point returns to the pre-navigator screen, where the route is then calculated.
        tap(shown(main).getView(), "Ski patrol");
        tap(shown(main).getView(), main.getString(R.string.BUT_NAVIGATOR_SELECT_END));
        assertEquals(PreNavigator.class, shown(main).getClass());
        shown(main).getView().findViewById(R.id.button_calcular_ruta).performClick();
        assertEquals(Navigator.class, shown(main).getClass());

        // Robolectric doesn't start services by itself. The test takes the start intent the app
        // queued, checks its notification type, and builds the service from it.
        Intent start = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals("navigator", start.getStringExtra("notificationType"));
        // Runs create, then a start command with flags 0 and start id 1. The controller is kept so
        // the later stop intent reaches this same instance.
        ServiceController<NavigatorService> service = Robolectric.buildService(NavigatorService.class, start).create().startCommand(0, 1);
        AppHost.idleFor(2000);
        List<String> texts = AppHost.texts(shown(main).getView());
        assertTrue(texts.toString(), texts.contains("Les \u00c9vettes"));
        // The speech engine comes up and answers the app.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Polls until the engine has spoken something, since the first direction follows the
        // successful init asynchronously.
        AppHost.waitFor("the first direction to be spoken", () -> spoken() != null);
        // The first direction names Les Évettes and gives the route length as 2.75 followed by the
        // app's kilometre unit string.
        assertTrue(spoken(), spoken().contains("Les \u00c9vettes") && spoken().contains("2.75 " + main.getString(R.string.AMSG_UNITS_KILOMETERS)));

        // Three fixes along the route, each followed by two seconds of idle. The last one reaches
        // the destination, which the app announces with its reaching-destination message.
        moveTo(45.8890, 6.6560);
        moveTo(45.8925, 6.6480);
        moveTo(45.8956, 6.6417);
        AppHost.waitFor("the arrival to be spoken", () -> allSpoken().contains(main.getString(R.string.AMSG_REACHING_DESTINATION)));

        // The navigator's notification has id 102. Sending its first action's pending intent
        // queues a service start whose extra order is stop.
        Notification notification = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(102);
        notification.actions[0].actionIntent.send();
        AppHost.idleFor(500);
        Intent stop = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals("stop", stop.getStringExtra("order"));
        // Delivers that stop intent with start id 2 to the same instance. The service stops itself
        // and the app goes back to the pre-navigator screen.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(PreNavigator.class, shown(main).getClass());
    }

    /**
     * The tap on the minimum-time label is the check here, since tap fails unless some view shows
     * that text. The reopened navigator must therefore show the priority chosen before leaving,
     * not the default.
     */
    @Test
    public void theNavigatorOpenedAgainLabelsThePriorityItStillHolds() {
        SharedPreferencesHelper.getInstance(AppHost.app()).putString("seasonMode", "winter");
        Activity main = openMain();
        main.findViewById(R.id.bmb).performClick();
        tap(main.getWindow().getDecorView(), main.getString(R.string.LAB_NAVIGATOR));
        // The screen first shows minimum distance as its priority, and choosing dialog item 1
        // switches it.
        tap(shown(main).getView(), main.getString(R.string.PICKER_NAVIGATION_MIN_DISTANCE));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        main.onBackPressed();
        AppHost.idleFor(500);
        main.findViewById(R.id.bmb).performClick();
        tap(main.getWindow().getDecorView(), main.getString(R.string.LAB_NAVIGATOR));
        tap(shown(main).getView(), main.getString(R.string.PICKER_NAVIGATION_MIN_TIME));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // back to the shortest, which the other tests route by
    }

    @Test
    public void theRoutesLinkListsTheSeasonsWalkingAndCyclingRoutes() {
        SharedPreferencesHelper.getInstance(AppHost.app()).putString("seasonMode", "summer");
        openMain();
        // Opens the routes link with a VIEW intent. The list fragment is then found by its tag,
        // not through the main container.
        Activity main = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("combloux://ruta")));
        AppHost.idleFor(1000);
        Fragment list = main.getFragmentManager().findFragmentByTag("fragmentRoutesList");
        assertEquals(RoutesList.class, list.getClass());
        ListView routes = list.getView().findViewById(R.id.list_routes);
        // In summer mode the link lists exactly one route, and it is checked by name.
        assertEquals(1, routes.getAdapter().getCount());
        assertEquals("Tour du Haut Combloux", ((ItemRoute) routes.getAdapter().getItem(0)).getName());
    }

    @Test
    public void theTimedRoutesLinkScansTheQrCodeAtARouteStartAndOpensItsChallenge() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        SharedPreferencesHelper.getInstance(AppHost.app()).putString("seasonMode", "winter");
        openMain();
        Activity main = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("combloux://rutescronometrades")));
        AppHost.idleFor(1000);
        // The scan button first opens a search dialog, and confirming it shows the QR scanner
        // screen.
        shown(main).getView().findViewById(R.id.btnScan).performClick();
        AppHost.idleFor(500);
        DialogFragment search = (DialogFragment) main.getFragmentManager().findFragmentByTag("QrScanDialogSearchRoute");
        search.getDialog().findViewById(R.id.btnOK).performClick();
        AppHost.idleFor(500);
        assertEquals(QrScanRoutes.class, shown(main).getClass());

        // An unknown code brings up an alert, which is dismissed with its positive button before
        // the next scan.
        scan(main, "NOT-A-ROUTE");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(500);
        scan(main, "COMBLOUX-R2-START");
        AppHost.waitFor("the challenge of the route", () -> shown(main) instanceof ChallengeDetail);
        assertEquals("Combloux skimo race", String.valueOf(main.getTitle()));
        main.onBackPressed();
        AppHost.idleFor(500);
        // Scanning the same start code again after going back has to open the challenge again.
        scan(main, "COMBLOUX-R2-START");
        AppHost.waitFor("the challenge again", () -> shown(main) instanceof ChallengeDetail);
    }

    @Test
    public void aTimedRouteRunsFromItsStartQrToItsEndAreaAndUploadsTheTrackForTheChallenge() throws Exception {
        // Creates a user who has joined challenge 4 and writes that user's name, session, season
        // and gender into the app's preferences. It also enables the GPS provider and marks the
        // app as ignoring battery optimizations, all before the main activity opens.
        Backend b = Backend.start();
        b.accounts.signUp("rob", "rob@mail.example", "pw");
        b.accounts.user("rob").challenges.add("4");
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(AppHost.app());
        prefs.putString("seasonMode", "winter");
        prefs.putString("username", "rob");
        prefs.putString("sessionid", b.accounts.session("rob"));
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putString(ProfileHelper.GENDER_PREF, "M").commit();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((PowerManager) AppHost.app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(AppHost.app().getPackageName(), true);
        openMain();
        Activity main = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("combloux://rutescronometrades")));
        // Waits until the challenge list request has reached the backend and the joined
        // challenge's name is on screen.
        AppHost.waitFor("the joined challenges", () -> !b.received("listChallenges.php").isEmpty()
                && AppHost.withText(shown(main).getView(), "Combloux skimo race") != null);
        tap(shown(main).getView(), "Combloux skimo race");
        // Continues past the track-validity alert to the route map.
        tap(shown(main).getView(), main.getString(R.string.ALERT_TRACK_INVALID_CONTINUE));
        assertEquals(RouteMap.class, shown(main).getClass());

        // Tries the end code first, while no route is running, then the start code. Each pass
        // opens the scanner through the start button and confirms the QR dialog.
        for (String code : List.of("COMBLOUX-R2-END", "COMBLOUX-R2-START")) {
            shown(main).getView().findViewById(R.id.btnStart).performClick();
            AppHost.idleFor(500);
            ((DialogFragment) main.getFragmentManager().findFragmentByTag("qrScanDialog")).getDialog().findViewById(R.id.btnOK).performClick();
            AppHost.idleFor(500);
            scan(main, code);
            // The end code at a route not yet started finishes nothing.
            assertNull(main.getFragmentManager().findFragmentByTag("geofenceDialogOnFinish"));
        }
        // Six seconds of idle let the route start settle, and the screen must still be the route
        // map.
        AppHost.idleFor(6000);
        assertEquals(RouteMap.class, shown(main).getClass());
        // The start code queued the tracking service with notification type skimoRoute.
        Intent start = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals("skimoRoute", start.getStringExtra("notificationType"));
        ServiceController<RouteTrackingService> service = Robolectric.buildService(RouteTrackingService.class, start);
        // The host hands the start command over right after creating the service, before its location client connects.
        new Handler(Looper.getMainLooper()).post(() -> service.get().onStartCommand(start, 0, 1));
        // The posted start command only runs when the main looper next idles, which happens after
        // create has returned.
        service.create();
        // Lists the tracking service as running until the test removes it after the service stops.
        hostRuns(RouteTrackingService.class, true);
        long t = System.currentTimeMillis();
        // Fix times run ten minutes apart: the start point, a midway point, then the end area.
        // While the route runs, the pause button shows.
        moveTo(45.8958, 6.6410, t, 2000);
        moveTo(45.8890, 6.6560, t + 600000, 2000);
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.btnPause).getVisibility());
        moveTo(45.8820, 6.6705, t + 1200000, 0); // into the end area: the service ends the route, the host ends the service
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The test destroys the stopped service and clears it from the running list itself.
        service.destroy();
        hostRuns(RouteTrackingService.class, false);
        AppHost.idleFor(2000);
        // One more fix inside the end area after the service is gone. After it, the map shows its
        // start button again and the finish dialog offers the standings.
        moveTo(45.8820, 6.6706, t + 1210000, 2000);
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.btnStart).getVisibility());
        DialogFragment finish = (DialogFragment) main.getFragmentManager().findFragmentByTag("geofenceDialogOnFinish");
        assertEquals(main.getString(R.string.LAB_CHALLENGE_REDIRECT_VIEW_STANDINGS), ((TextView) finish.getDialog().findViewById(R.id.btnResults)).getText().toString());
        // Waits for the track upload before opening the standings, so the assertions below read a
        // recorded upload.
        AppHost.waitFor("the route upload", () -> !b.activities.uploads("track").isEmpty());
        finish.getDialog().findViewById(R.id.btnResults).performClick();
        AppHost.waitFor("the challenge standings", () -> !b.received("getStandings.php").isEmpty());
        Activities.Item up = b.activities.uploads("track").get(0);
        assertEquals(up.data.toString(), "4", up.get("challenge_id"));
        assertEquals("skimo", up.get("type"));
        // Three fixes were sent, so the track holds 3 points. The distance must be 2800, give or
        // take 200.
        assertEquals(3, up.points.size());
        assertEquals(2800, Double.parseDouble(up.get("distance")), 200);
    }

    /**
     * Encodes the text as a 240 by 240 QR matrix and turns it into a greyscale preview frame, one
     * byte per pixel. The frame goes to the scanner view found inside the shown fragment as if the
     * camera had delivered it, and the half-second idle lets the app act on the result.
     */
    static void scan(Activity main, String text) throws Exception {
        ZXingScannerView camera = find(shown(main).getView(), ZXingScannerView.class);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // The frame is row-major, so pixel (x, y) sits at y*240+x; for example, (3, 1) is
                // at 243. Dark modules become 0 and light ones (byte) 255, which the decoder reads
                // as unsigned luminance.
                frame[y * 240 + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        camera.onPreviewFrame(frame, 240, 240);
        AppHost.idleFor(500);
    }

    /** The host lists the service among the running ones while it runs. */
    static void hostRuns(Class<?> type, boolean on) {
        // Replaces the shadow's whole list. On gives a single entry for the given class and off an
        // empty list, so any service listed before is dropped.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(AppHost.app(), type);
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(on ? List.of(info) : List.of());
    }

    /**
     * Depth-first search in child order, with the root itself checked first. It returns the first
     * view of the type, or null if there is none.
     */
    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the most recently created engine's texts are returned, so anything spoken by an earlier
     * engine is not included.
     */
    static List<String> allSpoken() {
        List<String> all = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        return all;
    }

    /**
     * Returns null until the app creates an engine, which lets the waits above poll safely before
     * speech starts.
     */
    static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }
}
