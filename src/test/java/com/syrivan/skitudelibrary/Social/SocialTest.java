package com.syrivan.skitudelibrary.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bratadex.Combloux.AppHost;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SocialTest {

    static Backend b;

    @BeforeClass
    public static void startBackend() {
        b = Backend.start();
        b.reset();
    }

    /** The app keeps its databases and preferences in static singletons: each test starts with fresh ones. */
    @Before
    public void forgetSingletons() throws Exception {
        for (String name : new String[]{"AppData", "BratadexData", "BratadexFF", "BratadexGeophotos", "BratadexPois_Dynamic",
                "BratadexRTDATA", "BratadexTracking", "FavResorts", "PoisNotification", "Strings"}) {
            forget(Class.forName("com.syrivan.skitudelibrary.Databases.DataBaseHelper" + name));
        }
        forget(SharedPreferencesHelper.class);
        com.bumptech.glide.Glide.tearDown();
        b.reset();
    }

    private static void forget(Class<?> type) throws Exception {
        for (java.lang.reflect.Field f : type.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    static String user(String name) {
        if (b.accounts.user(name) == null) b.accounts.signUp(name, name + "@mail.example", "pw");
        return name;
    }

    /** Signs the user up and in (the prefs the login writes) and opens the app past its first run. */
    static Activity openAs(String user) {
        user(user);
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(AppHost.app());
        prefs.putBoolean("first_time_run", false);
        prefs.putString("username", user);
        prefs.putString("sessionid", b.accounts.session(user));
        AppHost.runSyncJob();
        Activity main = AppHost.launch();
        AppHost.idleFor(1000);
        return main;
    }

    static Fragment shown(Activity main) {
        main.getFragmentManager().executePendingTransactions();
        AppHost.idleFor(100);
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps the row (or, outside lists, the view) that shows the text. */
    static void tap(Activity main, String text) {
        View v = AppHost.withText(main.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        (row.getParent() instanceof RecyclerView ? row : v).performClick();
        AppHost.idleFor(100);
    }

    static void tab(Activity main, int position) {
        ((AHBottomNavigation) main.findViewById(R.id.bottomBar)).setCurrentItem(position);
    }

    static void photo(String user, int resort) {
        b.activities.upload(user(user), "photo", Map.of("id_resort", String.valueOf(resort), "date", "2026/01/10", "time", "10:00",
                "lat", "45.9", "long", "6.6", "name", "pic"), new byte[]{1, 2, 3});
    }

    static void track(String user, int resort, String distance) {
        b.activities.upload(user(user), "track", Map.of("resort_id", String.valueOf(resort), "date", "2026/01/11", "type", "ski",
                "distance", distance, "duration", "3600000", "height_diff_neg", "500", "height_diff_pos", "20",
                "name", "run", "privacity", "2", "app_timestamp", "1768125600"), "<kml/>".getBytes());
    }

    static void dump(String what, Activity main) {
        Fragment f = shown(main);
        System.out.println("DUMP " + what + " " + f + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + " " + (f == null || f.getView() == null ? "" : AppHost.texts(f.getView())));
    }

    @Test
    public void feed() {
        photo("anna", 1);
        track("anna", 1, "12000");
        Activity main = openAs("bob");
        dump("menu", main);
        tap(main, "Timeline");
        dump("feed0", main);
        AppHost.waitFor("feed", () -> !b.received("timelineActivity.php").isEmpty());
        AppHost.idleFor(1000);
        dump("feed", main);
        System.out.println("REQ " + b.received("timelineActivity.php"));
    }

    @Test
    public void profile() {
        track("anna", 1, "12000");
        Activity main = openAs("bob");
        tab(main, 4);
        AppHost.waitFor("stats", () -> !b.received("profile_statistics.php").isEmpty());
        AppHost.idleFor(1000);
        dump("profile", main);
    }

    @Test
    public void rankings() {
        track("anna", 1, "12000");
        track("bob", 1, "8000");
        Activity main = openAs("bob");
        tap(main, "Leaderboards");
        AppHost.waitFor("rankings", () -> !b.received("getRankings.php").isEmpty());
        AppHost.idleFor(1000);
        dump("rankings", main);
        System.out.println("REQ " + b.received("getRankings.php"));
    }

    @Test
    public void challenges() {
        Activity main = openAs("bob");
        tab(main, 3);
        AppHost.idleFor(2000);
        dump("challenges", main);
        System.out.println("REQ " + b.received("listChallenges.php"));
    }

    @Test
    public void contacts() {
        user("anna");
        user("bob");
        b.accounts.user("anna").contacts.add("bob");
        b.accounts.user("bob").contacts.add("anna");
        user("carl");
        b.accounts.user("bob").requests.add("carl");
        Activity main = openAs("bob");
        AppHost.idleFor(2000);
        System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        main.findViewById(R.id.bmb).performClick();
        tap(main, "Contacts");
        AppHost.idleFor(2000);
        dump("contacts", main);
    }
}
