package com.syrivan.skitudelibrary.PushMessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bratadex.Combloux.AppHost;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.syrivan.skitudelibrary.Navigator.NavigatorJobsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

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
        Robolectric.buildService(FCMMessageService.class, token).create().startCommand(0, 1);
        AppHost.waitFor("the token upload", () -> !b.received("/setDeviceToken.php").isEmpty());
        assertEquals("device-7", b.received("/setDeviceToken.php").get(0).get("device_token"));

        String app = AppHost.app().getPackageName();
        int id = b.accounts.push(app, "Snow festival", "Fireworks at the village tonight", "promo", "0", "");
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "Snow festival").putExtra("message", "Fireworks at the village tonight")
                .putExtra("idpush", String.valueOf(id));
        Robolectric.buildService(FCMMessageService.class, message).create().startCommand(0, 1);
        Notification shown = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        assertEquals("Snow festival", shadowOf(shown).getContentTitle().toString());

        shown.contentIntent.send();
        Activity main = AppHost.openStartedActivity();
        AppHost.waitFor("the message dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Snow festival".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals(String.valueOf(id), b.received("/getPushFromID.php").get(0).get("idpush"));
        assertEquals("device-7", b.received("/getPushFromID.php").get(0).get("device_token"));
        assertTrue(main.getClass().getName().endsWith("MainActivity"));
    }
}
