/*
 * Robolectric tests of the app's first start on a device with no stored preferences. Start-up
 * picks resort 1, builds the welcome slides, schedules the database download job and sends an app
 * session without a username; the job stays running until its background download ends. A launch
 * through the splash screen starts the welcome screen and then the usage conditions, and the
 * welcome screen's buttons start the registration, login and social sign-in flows. It reuses
 * LaterRunTest's helpers to read the activities that were started.
 */
package com.syrivan.skitudelibrary.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bratadex.Combloux.AppHost;
import com.bratadex.Combloux.CoorpSplashActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.syrivan.skitudelibrary.Databases.DataBaseDownloaderJob;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsActivity;
import com.syrivan.skitudelibrary.Welcome.LoginActivity;
import com.syrivan.skitudelibrary.Welcome.RegisterActivity;
import com.syrivan.skitudelibrary.Welcome.UsernameActivity;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.Backend;

/** The app's first start on a device (no stored preferences). */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void startUpSetsTheResortSchedulesTheSyncAndSendsTheSession() {
        Backend b = Backend.start();
        // Start-up has already chosen resort 1 before the test body runs.
        assertEquals(1, Globalvariables.getIdResort());
        // booking link and season check from app.db add the optional slides
        assertEquals(6, Globalvariables.getWelcomeSlides().size());
        // Peeks without removing, so the start-up job stays queued as the first started service.
        Intent job = shadowOf(AppHost.app()).peekNextStartedService();
        assertEquals(DataBaseDownloaderJob.class.getName(), job.getComponent().getClassName());

        // The session is sent asynchronously, so the test waits for it to reach the backend.
        AppHost.waitFor("the app session", () -> !b.received("/setNewAppSession.php").isEmpty());
        Map<String, String> session = b.received("/setNewAppSession.php").get(0);
        assertEquals("com.bratadex.Combloux", session.get("app_id"));
        assertEquals("1.0.0", session.get("app_version"));
        assertEquals("Android", session.get("device_platform"));
        assertEquals("1", session.get("id_resort"));
        assertEquals("en", session.get("lang"));
        // No one is logged in on a first run, so the session carries no username.
        assertNull(session.get("username"));

        // the job stays alive while its thread downloads the databases, and ends after them
        DataBaseDownloaderJob sync = Robolectric.buildService(DataBaseDownloaderJob.class, job).create().startCommand(0, 1).get();
        // Right after startCommand, the job has not stopped itself.
        assertFalse(shadowOf(sync).isStoppedBySelf());
        AppHost.waitFor("the end of the sync job", () -> shadowOf(sync).isStoppedBySelf());
    }

    @Test
    public void welcomeOpensTheAppConditionsAndItsButtonsOpenTheirFlows() throws JSONException {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(AppHost.app(), CoorpSplashActivity.class);
        Robolectric.buildActivity(CoorpSplashActivity.class, launch).setup();
        // Waits out the splash screen's delay before reading the activities it started.
        AppHost.idleFor(2500);
        // The list is oldest first, so index 0 is the first screen started and index 1 the
        // conditions shown on top.
        List<Intent> started = LaterRunTest.startedActivities();
        assertEquals(CoorpWelcomeActivity.class.getName(), LaterRunTest.className(started.get(0)));
        assertEquals(UsageConditionsActivity.class.getName(), LaterRunTest.className(started.get(1)));

        Activity welcome = Robolectric.buildActivity(CoorpWelcomeActivity.class, started.get(0)).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_pager);
        // The sign-up and login buttons are on the pager's last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.idleFor(100);
        // Parallel arrays: the button at each index must start the screen at the same index, and
        // two different buttons lead to LoginActivity.
        int[] buttons = {R.id.register, R.id.login, R.id.alreadyMember};
        Class<?>[] screens = {RegisterActivity.class, LoginActivity.class, LoginActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            welcome.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            assertEquals(screens[i].getName(), LaterRunTest.className(shadowOf(welcome).getNextStartedActivity()));
        }

        JSONObject me = new JSONObject().put("id", "700100").put("email", "new.skier@mail.example")
                .put("first_name", "New").put("last_name", "Skier");
        // Sets the account and profile that the sign-in manager reports, so the sign-in button
        // completes without a network.
        LoginManager.setSignInAccount(new AccessToken("fb-token", "700100"), me);
        welcome.findViewById(R.id.fbLogin).performClick();
        AppHost.waitFor("the username step of the Facebook sign-up", () -> {
            // Peeks rather than gets, so the intent is still there for the email check after the
            // wait.
            Intent next = shadowOf(welcome).peekNextStartedActivity();
            return next != null && LaterRunTest.className(next).equals(UsernameActivity.class.getName());
        });
        // The sign-in email is passed on to the username step.
        assertEquals("new.skier@mail.example", shadowOf(welcome).getNextStartedActivity().getStringExtra("email"));
        assertTrue(welcome.findViewById(R.id.btnStartNow).isShown());
    }
}
