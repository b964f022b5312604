/*
 * Checks the update prompts the main activity shows from version values in the app database's
 * Metadata table. Each step writes a version into that table, sends the app to the background and
 * back so the sync job runs again, and waits for the local broadcast naming the AppData database.
 * A newer current version shows a cancelable dialog only when the activity is next created, and
 * its negative button closes it. A newer minimum version shows a dialog that can't be cancelled,
 * and its positive button opens the store page for the app.
 */
package com.syrivan.skitudelibrary.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.bratadex.Combloux.AppHost;
import com.bratadex.Combloux.CoorpMainActivity;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The versions in app.db's metadata, as a database download brings them, ask the user to update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaterRunApp.class)
public class ForceUpdateTest {

    @Test
    public void newerVersionsFromTheAppDatabaseAskForAnUpdate() {
        ActivityController<CoorpMainActivity> main = Robolectric.buildActivity(CoorpMainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        setMetadata("currentVersion_android", "1.2.0");
        returnToForegroundAndSync(main);
        // The sync alone doesn't prompt the running activity; the dialog appears only after the
        // activity is created again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.pause().stop().destroy();
        ActivityController<CoorpMainActivity> later = Robolectric.buildActivity(CoorpMainActivity.class).setup();
        CoorpMainActivity again = later.get();
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.newversion), shadowOf(optional).getMessage().toString());
        assertTrue(shadowOf(optional).isCancelable());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(100);
        assertFalse(optional.isShowing());

        // Raising the minimum version makes the prompt blocking, and this time it appears on the
        // same activity right after the return and sync.
        setMetadata("minVersion_android", "1.1.0");
        returnToForegroundAndSync(later);
        AlertDialog blocking = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.FORCE_UPDATE_ANDROID), shadowOf(blocking).getMessage().toString());
        assertFalse(shadowOf(blocking).isCancelable());
        blocking.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals("market://details?id=com.bratadex.Combloux", store.getDataString());
    }

    /**
     * Updates only an existing row with a matching key. If the key is missing, nothing is written
     * and the prompt assertions later fail.
     */
    private static void setMetadata(String key, String value) {
        ContentValues row = new ContentValues();
        row.put("value", value);
        DataBaseHelperAppData.getInstance(AppHost.app()).getWritableDatabase().update("Metadata", row, "key = ?", new String[]{key});
    }

    /** Sends the app to the background and back, and runs the sync job that brings app.db. */
    private static void returnToForegroundAndSync(ActivityController<CoorpMainActivity> main) {
        // Clears the services started earlier, so only those queued by this return to the
        // foreground run below.
        shadowOf(AppHost.app()).clearStartedServices();
        final List<String> done = new ArrayList<>();
        // Records the database name from each completion broadcast. Waiting for AppData makes sure
        // the metadata sync has finished before any dialog is checked.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent.getStringExtra("dataBaseName"));
            }
        };
        LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(receiver,
                new IntentFilter("com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier"));
        main.pause().stop();
        main.restart().resume();
        AppHost.runStartedServices();
        AppHost.waitFor("the app database", () -> done.contains("AppData"));
        // Unregistering stops receivers from earlier calls from collecting names into lists that
        // are no longer read.
        LocalBroadcastManager.getInstance(AppHost.app()).unregisterReceiver(receiver);
    }
}
