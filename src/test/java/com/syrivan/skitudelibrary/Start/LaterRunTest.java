/*
 * Robolectric tests of later starts, where LaterRunApp provides a run in which "anna" is already
 * logged in. They check the splash screen's order of started screens, the screen opened by each
 * deep link and notification action, the work done on a return to the foreground (refresh job, app
 * session with accepted conditions, pending photo upload) and the two usage-conditions screens.
 * Static helpers read the started activities and the current fragment, and FirstRunTest also uses
 * them.
 */
package com.syrivan.skitudelibrary.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bratadex.Combloux.AppHost;
import com.bratadex.Combloux.CoorpMainActivity;
import com.bratadex.Combloux.CoorpSplashActivity;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexGeophotos;
import com.syrivan.skitudelibrary.Databases.DataBaseDownloaderSimpleJob;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsActivity;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsBratadexActivity;

import com.syrivan.skitudelibrary.Utils.UploadEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Later starts of the app, with the account "anna" logged in during an earlier run (LaterRunApp). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaterRunApp.class)
public class LaterRunTest {

    /** The activities the app started, oldest first. */
    static List<Intent> startedActivities() {
        // Each call to getNextStartedActivity removes and returns the most recently started
        // intent, so inserting at index 0 leaves the list oldest first. The queue is drained, so a
        // second call returns an empty list.
        List<Intent> out = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(AppHost.app()).getNextStartedActivity()) != null) {
            out.add(0, next);
        }
        return out;
    }

    /**
     * Unlike the social tests' helper, this one does not idle after flushing the transactions.
     */
    static Fragment shown(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void laterRunOpensMainWithTheLaunchExtrasAndBothUsageConditionsOnTop() {
        // The launch carries a geofence message as a JSON extra with a title and an English text.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppHost.app(), CoorpSplashActivity.class)
                .putExtra("dadesGeofence", "{\"title\":\"Le Sommet\",\"en\":\"Enjoy the Mont Blanc view\"}");
        Robolectric.buildActivity(CoorpSplashActivity.class, launch).setup();
        AppHost.idleFor(2500);

        List<Intent> started = startedActivities();
        // Main starts first, then the app conditions, then the account conditions on top of them.
        assertEquals(Arrays.asList(CoorpMainActivity.class.getName(), UsageConditionsActivity.class.getName(),
                UsageConditionsBratadexActivity.class.getName()), Arrays.asList(className(started.get(0)),
                className(started.get(1)), className(started.get(2))));
        // Building main from the started intent passes the geofence extra on, and main shows it in
        // a dialog.
        Robolectric.buildActivity(CoorpMainActivity.class, started.get(0)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Le Sommet", "Enjoy the Mont Blanc view")));
    }

    @Test
    public void deepLinksAndNotificationActionsOpenTheirScreens() {
        Activity main = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("combloux://ruta")));
        assertEquals("RoutesList", shown(main).getClass().getSimpleName());
        // The container holds exactly one view, so the deep link did not stack a second fragment
        // over the default one.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_container)).getChildCount());

        Activity races = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("combloux://rutescronometrades")));
        assertEquals("Challenges", shown(races).getClass().getSimpleName());
        AppHost.waitFor("the race list", () -> AppHost.texts(shown(races).getView()).contains("Combloux skimo race"));

        // The url parameter carries its own query string, which must reach the web view intact.
        main = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("combloux://webview?url=https://www.combloux.example/en/news?page=2")));
        WebView web = shown(main).getView().findViewById(R.id.webView);
        assertEquals("https://www.combloux.example/en/news?page=2", shadowOf(web).getLastLoadedUrl());

        main = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("combloux://store?url=https://www.combloux.example/en/booking")));
        assertEquals("fragmentWebview", shown(main).getTag());
        // The store link opens the tagged web view fragment and selects bottom-bar item 1.
        assertEquals(1, ((AHBottomNavigation) main.findViewById(R.id.bottomBar)).getCurrentItem());

        main = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("combloux://challenges?id=1")));
        AppHost.idleFor(500);
        assertEquals("ChallengeDetail", shown(main).getClass().getSimpleName());
        assertEquals("100 km in Combloux", main.getTitle().toString());

        // Each pair is a notification action and the simple class name of the fragment that action
        // opens.
        String[][] actions = {{"tracker", "Tracker"}, {"skimoRoute", "RouteMap"}, {"navigator", "Navigator"}};
        for (String[] action : actions) {
            Intent notification = new Intent(action[0]).setClass(AppHost.app(), CoorpMainActivity.class);
            main = Robolectric.buildActivity(CoorpMainActivity.class, notification).setup().get();
            AppHost.idleFor(500);
            // The action is the failure message, so a failure names the action that opened the
            // wrong screen.
            assertEquals(action[0], action[1], shown(main).getClass().getSimpleName());
        }
    }

    @Test
    public void returnToTheForegroundCountsTheOpenAndSyncsWhatTheAppThenHolds() {
        Backend b = Backend.start();
        ActivityController<CoorpMainActivity> main = Robolectric.buildActivity(CoorpMainActivity.class).setup();
        // The first setup counts one open.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(AppHost.app()).getInt("openCount", 0));
        // Clears the start-up services, so the next started service can only come from the return
        // to the foreground.
        shadowOf(AppHost.app()).clearStartedServices();

        ActivityController<UsageConditionsActivity> conditions = Robolectric.buildActivity(UsageConditionsActivity.class).setup();
        // Accepts the app conditions, so the next session carries their id.
        conditions.get().findViewById(R.id.accept_conditions_button).performClick();
        conditions.pause().stop().destroy();
        main.pause().stop();
        // Stops and restarts main to simulate leaving the app and coming back.
        main.restart().resume();

        Intent job = shadowOf(AppHost.app()).getNextStartedService();
        // Coming back starts the lighter refresh job rather than the full download job.
        assertEquals(DataBaseDownloaderSimpleJob.class.getName(), job.getComponent().getClassName());
        // the job stays alive while its thread refreshes the data, and ends after it
        DataBaseDownloaderSimpleJob refresh = Robolectric.buildService(DataBaseDownloaderSimpleJob.class, job).create().startCommand(0, 1).get();
        assertFalse(shadowOf(refresh).isStoppedBySelf());
        AppHost.waitFor("the end of the refresh job", () -> shadowOf(refresh).isStoppedBySelf());
        // Runs the services started on the return, which include the session request.
        AppHost.runStartedServices();
        // Waits for a session that carries the accepted conditions id, not just any session.
        AppHost.waitFor("the session with the accepted conditions", () -> sessionWith("usage_conditions_app_id", "1") != null);
        Map<String, String> session = sessionWith("usage_conditions_app_id", "1");
        assertEquals("anna", session.get("username"));
        assertEquals("YW5uYQ==", session.get("userlogged"));
        assertEquals("1", session.get("id_resort"));
        // openCount still reads 1 after the return to the foreground.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(AppHost.app()).getInt("openCount", 0));
    }

    /**
     * Returns the first logged session whose key holds the value, or null when none does; calling
     * equals on the value keeps a missing key from throwing.
     */
    static Map<String, String> sessionWith(String key, String value) {
        for (Map<String, String> s : Backend.get().received("/setNewAppSession.php")) {
            if (value.equals(s.get(key))) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void aPendingPhotoIsUploadedUnderTheUploadBar() throws IOException {
        Backend b = Backend.start();
        // The upload count before this test's photo, used as the index of the new upload.
        int before = b.activities.uploads("photo").size();
        ActivityController<CoorpMainActivity> controller = Robolectric.buildActivity(CoorpMainActivity.class).setup();
        Activity main = controller.get();

        File photo = new File(AppHost.app().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        ContentValues row = new ContentValues();
        row.put("name", "ski");
        row.put("date", "2026-01-10");
        row.put("time", "10:00:00");
        row.put("timestamp", 1768039200L);
        row.put("id_resort", 1);
        row.put("lat", 45.89);
        row.put("long", 6.64);
        row.put("path", photo.getPath());
        // Inserts a pending geophoto row pointing at the file just written, as if the photo had
        // been taken earlier.
        DataBaseHelperBratadexGeophotos.getInstance(AppHost.app()).getWritableDatabase().insert("geophotos", null, row);
        // The watch is registered before the resume, so it sees every queue-size event of that
        // upload.
        UploadBarWatch watch = new UploadBarWatch(main.findViewById(R.id.subBar));
        EventBus.getDefault().register(watch);
        controller.pause().stop();
        // The return to the foreground is what starts the pending upload.
        controller.restart().resume();

        // The entry wanted is a queue size of 0 seen while the bar still shows its uploading text,
        // i.e. the state just before the app handles the end of the upload.
        String shown = "0 shows [" + main.getString(R.string.LAB_UPLOADING_USER_CONTENT) + "]";
        AppHost.waitFor("the end of the upload", () -> watch.seen.contains(shown));
        EventBus.getDefault().unregister(watch);
        // After the app handles that event, the bar is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.subBar).getVisibility());
        // The upload is attributed to the logged-in user.
        assertEquals("anna", b.activities.uploads("photo").get(before).user);
    }

    /** What the upload bar shows each time the upload queue announces its size, before the app handles it. */
    public static class UploadBarWatch {
        final View bar;
        final List<String> seen = new ArrayList<>();

        UploadBarWatch(View bar) {
            this.bar = bar;
        }

        @Subscribe(priority = 1)
        public void onQueueSize(UploadEvents.SendThreadPoolSize event) {
            seen.add(event.getThreadPoolSize() + (bar.getVisibility() == View.VISIBLE ? " shows " + AppHost.texts(bar) : " hidden"));
        }
    }

    @Test
    public void usageConditionsAreAcceptedOrTheAccountLoggedOut() {
        Backend b = Backend.start();
        Activity app = Robolectric.buildActivity(UsageConditionsActivity.class).setup().get();
        assertEquals("https://www.slopeapp.example/en/conditions/app", shadowOf((WebView) app.findViewById(R.id.webView)).getLastLoadedUrl());
        // Back does not close the conditions screen, so they must be accepted to leave.
        app.onBackPressed();
        assertTrue(!app.isFinishing());
        app.findViewById(R.id.accept_conditions_button).performClick();
        assertTrue(app.isFinishing());
        // Accepting stores the accepted app conditions id locally.
        assertEquals("1", SharedPreferencesHelper.getInstance(app).getString("usageConditionsAppId", ""));

        Activity account = Robolectric.buildActivity(UsageConditionsBratadexActivity.class).setup().get();
        assertEquals("https://www.slopeapp.example/en/conditions/account", shadowOf((WebView) account.findViewById(R.id.webView)).getLastLoadedUrl());
        account.findViewById(R.id.accept_conditions_button).performClick();
        // Accepting the account conditions is sent to the server and recorded on anna's account.
        AppHost.waitFor("the accepted conditions on the server", () -> "1".equals(b.accounts.user("anna").conditionsId));
        assertEquals("1", SharedPreferencesHelper.getInstance(app).getString("usageConditionsBratadexId", ""));

        account = Robolectric.buildActivity(UsageConditionsBratadexActivity.class).setup().get();
        // Declining the account conditions logs out instead.
        account.findViewById(R.id.logout_button).performClick();
        assertEquals("", SharedPreferencesHelper.getInstance(app).getString("username", ""));
        // The logout clears the stored username and returns to the main screen.
        assertEquals(CoorpMainActivity.class.getName(), className(shadowOf(account).getNextStartedActivity()));
        AppHost.waitFor("the logout on the server", () -> !b.received("/users/logoutUser.php").isEmpty());
        // The server is told which user logged out.
        assertEquals("anna", b.received("/users/logoutUser.php").get(0).get("username"));
    }
}
