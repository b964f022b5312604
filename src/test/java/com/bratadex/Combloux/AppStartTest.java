/*
 * Launches the app for the first time under Robolectric and checks the whole first run. It swipes
 * to the last welcome page, taps start, declines location on the permission screen and lands on
 * the main activity showing the resort menu with its Slopes, Weather and Webcams entries. The
 * backend is started and reset once for the class, before any activity launches, and the sync job
 * runs before the welcome pager is touched.
 */
package com.bratadex.Combloux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.Arrays;

import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeActivity;
import com.syrivan.skitudelibrary.Welcome.RGPD.LocationPermission;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start().reset();
    }

    @Test
    public void firstRunGoesFromWelcomeToTheResortMenu() {
        Activity welcome = AppHost.launch();
        assertEquals(CoorpWelcomeActivity.class, welcome.getClass());
        AppHost.runSyncJob();

        ViewPager pager = welcome.findViewById(R.id.welcome_pager);
        // Pages are numbered from zero, so count minus one is the last page. The short idle lets
        // the page change settle before the start button is clicked.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.idleFor(100);
        welcome.findViewById(R.id.btnStartNow).performClick();
        Activity permission = AppHost.openStartedActivity();
        assertEquals(LocationPermission.class, permission.getClass());

        // Declining location still moves on, and the next started activity must be the main
        // activity.
        permission.findViewById(R.id.textNO).performClick();
        Activity main = AppHost.openStartedActivity();
        assertEquals(CoorpMainActivity.class, main.getClass());
        AppHost.idleFor(1000);
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.main_container);
        assertNotNull(shown);
        assertEquals(ResortMenu.class, shown.getClass());
        assertTrue(AppHost.texts(shown.getView()).containsAll(Arrays.asList("Slopes", "Weather", "Webcams")));
    }
}
