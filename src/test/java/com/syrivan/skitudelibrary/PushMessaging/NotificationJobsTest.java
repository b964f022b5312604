/*
 * Tests push messaging and location alerts end to end under Robolectric, reusing the navigator
 * test's helpers to open the main activity and move the device. One test starts the messaging
 * service first with a new token and then with a push. It checks the backend got the token, that
 * the notification opens the main activity, and that the activity fetches the push by id and shows
 * it in a dialog. The other turns on location alerts in settings and checks that the welcome alert
 * fires on entering but not on re-entering, and that a summit alert fires further on.
 */
package com.syrivan.skitudelibrary.PushMessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.bratadex.Combloux.AppHost;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.syrivan.skitudelibrary.Navigator.NavigatorJobsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start().reset();
        // Set on every Android device; the token upload uses it as a field name.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
    }

    @Test
    public void tokenIsSentAndAPushShowsItsNotificationAndThenItsMessageInTheApp() throws Exception {
        NavigatorJobsTest.openMain();
        Backend b = Backend.get();
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "device-7");
        // Builds the service with the new-token intent and starts it by hand. The upload is
        // asynchronous, so the test waits for the backend to record it.
        Robolectric.buildService(FCMMessageService.class, token).create().startCommand(0, 1);
        AppHost.waitFor("the token upload", () -> !b.received("/setDeviceToken.php").isEmpty());
        assertEquals("device-7", b.received("/setDeviceToken.php").get(0).get("device_token"));

        String app = AppHost.app().getPackageName();
        // The backend stores the push and returns its id. The message carries that id as idpush,
        // and the notification is looked up under the same id.
        int id = b.accounts.push(app, "Snow festival", "Fireworks at the village tonight", "promo", "0", "");
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "Snow festival").putExtra("message", "Fireworks at the village tonight")
                .putExtra("idpush", String.valueOf(id));
        Robolectric.buildService(FCMMessageService.class, message).create().startCommand(0, 1);
        Notification shown = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        assertEquals("Snow festival", shadowOf(shown).getContentTitle().toString());

        // Sending the content intent opens the main activity. It asks the backend for the push by
        // id and device token, then shows a dialog titled like the push.
        shown.contentIntent.send();
        Activity main = AppHost.openStartedActivity();
        AppHost.waitFor("the message dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Snow festival".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals(String.valueOf(id), b.received("/getPushFromID.php").get(0).get("idpush"));
        assertEquals("device-7", b.received("/getPushFromID.php").get(0).get("device_token"));
        assertTrue(main.getClass().getName().endsWith("MainActivity"));
    }

    @Test
    public void optingInFromTheSettingsNotifiesOnEnteringTheWelcomeCircleOncePerWindowAndTheSummitArea() {
        Activity main = NavigatorJobsTest.openMain();
        // The first fix gives no welcome alert, so the next fix counts as entering.
        NavigatorJobsTest.moveTo(45.8958, 6.6410);
        // Menu item 100 opens settings, where the location-alert switch starts off.
        shadowOf(main).clickMenuItem(100);
        SwitchPreference alerts = (SwitchPreference) ((PreferenceFragment) NavigatorJobsTest.shown(main)).findPreference("pref_geofencing");
        assertFalse(alerts.isChecked());
        alerts.setChecked(true);
        // Turning the switch on queues services, which the test runs by hand.
        AppHost.runStartedServices();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE));

        NavigatorJobsTest.moveTo(45.8935, 6.6453);
        AppHost.runStartedServices();
        AppHost.waitFor("the welcome alert", () -> notifications.getNotification(1) != null);
        assertEquals("Welcome to the Combloux ski area!", String.valueOf(shadowOf(notifications.getNotification(1)).getContentText()));

        ((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With notifications cleared, leaving and re-entering gives no new welcome alert.
        NavigatorJobsTest.moveTo(45.8958, 6.6410);
        NavigatorJobsTest.moveTo(45.8935, 6.6453);
        AppHost.runStartedServices();
        assertNull(notifications.getNotification(1));

        // Moving on to the summit point shows its message under the same notification id 1.
        NavigatorJobsTest.moveTo(45.8820, 6.6705);
        assertEquals("You are at the top: enjoy the Mont Blanc view.", String.valueOf(shadowOf(notifications.getNotification(1)).getContentText()));
    }
}
