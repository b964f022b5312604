/*
 * Robolectric tests of app-data jobs, run against a local test backend that is started once for
 * the class: the app info screen reached from the settings menu, the check made when the app comes
 * back to the foreground, and how often the strings archive is requested when its table is
 * missing. Each test drives the real activities and database helpers through AppHost, then checks
 * the requests the backend recorded and what the helpers report.
 */
package com.syrivan.skitudelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.bratadex.Combloux.AppHost;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperAppData;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperStrings;
import com.syrivan.skitudelibrary.Navigator.NavigatorJobsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppDataJobsTest {

    @BeforeClass
    public static void startBackend() {
        // The backend is reset only here, once per class, so later tests also see requests from
        // earlier ones; they read the last request or a difference in counts rather than absolute
        // totals.
        Backend.start().reset();
    }

    @Test
    public void appInfoFromTheSettingsShowsTheVersionsAndExportsTheUserDatabases() throws Exception {
        // The username is stored before the main activity opens because the subject of the
        // exported logs mail starts with it, as checked below.
        SharedPreferencesHelper.getInstance(AppHost.app()).putString("username", "lena");
        Activity main = NavigatorJobsTest.openMain();
        // Menu item 100 puts the settings screen in the main container; its app info preference is
        // then fired through its click listener, not through the list view.
        shadowOf(main).clickMenuItem(100);
        Preference open = ((PreferenceFragment) NavigatorJobsTest.shown(main)).findPreference("pref_key_app_info");
        open.getOnPreferenceClickListener().onPreferenceClick(open);
        AppInfo info = (AppInfo) NavigatorJobsTest.shown(main);
        Preference version = info.findPreference("pref_key_app_version");
        String versionName = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The version preference's title is the installed package's versionName.
        assertEquals(versionName, String.valueOf(version.getTitle()));

        // The version preference is clicked ten times; after that, the test expects the next
        // started activity to be a chooser.
        for (int i = 0; i < 10; i++) {
            version.getOnPreferenceClickListener().onPreferenceClick(version);
        }
        // The chooser wraps the send intent in EXTRA_INTENT, so the mail's action, subject and
        // attachment are read from that extra.
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("lena app logs"));
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading one byte through the content resolver shows that the attached URI opens and
        // holds at least one byte.
        assertTrue(main.getContentResolver().openInputStream(zip).read() >= 0);
    }

    @Test
    public void backInTheForegroundTheAppAsksForDataNewerThanTheDatabaseItDownloadedAtStart() {
        Activity main = NavigatorJobsTest.openMain();
        Backend b = Backend.get();
        List<Map<String, String>> asked;

        // Each database name announced on the download broadcast action is collected, so the wait
        // below can end once the app data has been reloaded.
        final List<String> reloaded = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloaded.add(intent.getStringExtra("dataBaseName"));
            }
        }, new IntentFilter("com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier"));
        ((BratadexApplication) AppHost.app()).onBecameForeground();
        // Coming to the foreground only starts the sync service; running the started services
        // plays the host's part, so the request is actually sent.
        AppHost.runStartedServices();
        AppHost.waitFor("the app data to be checked again", () -> reloaded.contains("AppData"));
        // The version sent is read from the last request to the app-data endpoint, since requests
        // from earlier tests may also be recorded.
        asked = b.received("/getnewappdb.php");
        // The version of the sample app data the backend serves (app.db.sql).
        assertEquals("1735689600", asked.get(asked.size() - 1).get("version"));
        // After the check, the helper still reports the version the backend serves.
        assertEquals(1735689600L, DataBaseHelperAppData.getInstance(main).getDBVersion());
        // a closed handle is opened again by the next query
        DataBaseHelperAppData.getInstance(main).close();
        // Closing and querying again returns the same version, so a closed handle loses nothing.
        assertEquals(1735689600L, DataBaseHelperAppData.getInstance(main).getDBVersion());
    }

    @Test
    public void stringsArchiveWithoutTheirTableIsAskedForOnceMoreOnly() throws Exception {
        Context app = AppHost.app();
        // The strings helper's singleton is forgotten, so getInstance binds it to this test's
        // application and not to a former test's files.
        AppHost.forgetSingletons(DataBaseHelperStrings.class);
        // The first unzip sets the strings database up before its table is dropped; any requests
        // it makes are counted before the second call.
        DataBaseHelperStrings.getInstance(app).unzipDB(app);
        DataBaseHelperStrings strings = DataBaseHelperStrings.getInstance(app);
        // Dropping the table leaves a database without its strings table, the case under test.
        strings.getWritableDatabase().execSQL("DROP TABLE bratadex_strings");
        // The count is taken here, so only the requests made by the second unzip are measured.
        int before = Backend.get().received("/getstringsdb.php").size();
        // the server has no newer strings, so its archive is empty and the table stays missing
        strings.unzipDB(app);
        // Exactly two more requests are expected: the archive is asked for again once after the
        // empty answer, and not a third time.
        assertEquals(before + 2, Backend.get().received("/getstringsdb.php").size());
    }
}
