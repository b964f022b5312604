/*
 * Tests the main activity's shell for a returning logged-in user set up by LaterRunApp: the bottom
 * tabs, the action sheet behind the middle tab, the action-bar menu with its pages, link handling
 * and settings, and back navigation. Each test builds a fresh activity and identifies the fragment
 * in the main container by simple class name or tag through the LaterRunTest helpers. The last
 * test changes the season through ChangeModeActivity and checks that a new main activity in summer
 * mode no longer offers the navigator action.
 */
package com.syrivan.skitudelibrary.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ActionMenuView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bratadex.Combloux.AppHost;
import com.bratadex.Combloux.CoorpMainActivity;
import com.syrivan.skitudelibrary.ChangeModeActivity;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main activity's shell: toolbar, bottom tabs, action buttons, action-bar menu and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaterRunApp.class)
public class MainShellTest {

    /**
     * Throws a NullPointerException when the main container holds no fragment.
     */
    static String shownName(Activity main) {
        Fragment shown = LaterRunTest.shown(main);
        return shown.getClass().getSimpleName();
    }

    @Test
    public void tabsOpenTheirScreensUnderTheToolbar() {
        Activity main = Robolectric.buildActivity(CoorpMainActivity.class).setup().get();
        assertEquals("ResortMenu", shownName(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewLogo).getVisibility());
        AHBottomNavigation tabs = main.findViewById(R.id.bottomBar);
        // There are five tab labels in this order. The middle one, index 2, opens the action
        // buttons instead of a screen.
        assertEquals(Arrays.asList("Resort", "Shop", "Actions", "Challenges", "My profile"), AppHost.texts(tabs));

        tabs.setCurrentItem(1);
        WebView shop = LaterRunTest.shown(main).getView().findViewById(R.id.webView);
        // The shop tab loads the booking page with the app version and platform appended as query
        // parameters.
        assertEquals("https://www.combloux.example/en/booking?app_version=1.0.0&platform=android", shadowOf(shop).getLastLoadedUrl());
        tabs.setCurrentItem(3);
        AppHost.waitFor("the challenges", () -> AppHost.texts(LaterRunTest.shown(main).getView()).contains("100 km in Combloux"));
        tabs.setCurrentItem(4);
        assertEquals("fragmentTimelineProfile", LaterRunTest.shown(main).getTag());
        tabs.setCurrentItem(2);
        // Choosing the actions tab leaves the selection on the last tab chosen, 4, and shows the
        // action buttons over it.
        assertEquals(4, tabs.getCurrentItem());
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("Contacts", "Routes", "SOS", "Camera", "Navigator", "Tracker")));
        tabs.setCurrentItem(0);
        assertEquals("ResortMenu", shownName(main));
    }

    @Test
    public void actionButtonsOpenTheirScreens() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = Robolectric.buildActivity(CoorpMainActivity.class).setup().get();
        AHBottomNavigation tabs = main.findViewById(R.id.bottomBar);
        // Each button is reached by reopening the actions tab. The click goes to the label's
        // parent, and back returns to the previous screen before the next button.
        String[] buttons = {"Contacts", "Routes", "SOS", "Navigator", "Tracker", "Camera"};
        List<String> opened = new ArrayList<>();
        for (String button : buttons) {
            tabs.setCurrentItem(2);
            ((View) AppHost.withText(main.getWindow().getDecorView(), button).getParent()).performClick();
            AppHost.idleFor(300);
            opened.add(shownName(main));
            if (button.equals("Routes")) {
                assertTrue(AppHost.texts(LaterRunTest.shown(main).getView()).contains("Combloux skimo race"));
            }
            main.onBackPressed();
        }
        // The camera opens no fragment, so the container still shows the resort menu. Its effect
        // is checked through the latest dialog instead.
        assertEquals(Arrays.asList("FamilyAndFriendsList", "Challenges", "Sos", "PreNavigator", "Tracker", "ResortMenu"), opened);
        // the camera of a logged-in user asks for no login
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(!AppHost.texts(last.getWindow().getDecorView()).contains(main.getString(R.string.SN_alrt_loginReqMessage)));
    }

    @Test
    public void actionBarMenuOpensPagesAndSettingsAndBackReturns() {
        Activity main = Robolectric.buildActivity(CoorpMainActivity.class).setup().get();
        Menu menu = ((ActionMenuView) main.findViewById(R.id.amvMenu)).getMenu();
        // There are three menu items, and the third, with id 100, opens settings.
        assertEquals(3, menu.size());
        assertEquals(100, menu.getItem(2).getItemId());

        // The first item opens a page fragment with the bottom tabs hidden.
        main.onOptionsItemSelected(menu.getItem(0));
        assertEquals("Page", shownName(main));
        assertEquals(View.GONE, main.findViewById(R.id.bottomBar).getVisibility());
        WebView page = LaterRunTest.shown(main).getView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("the pearl of the Mont Blanc"));
        WebViewClient links = shadowOf(page).getWebViewClient();
        // A link carrying the external-page marker parameter is taken over and opened as an
        // outside view. A link with the push-page marker opens an in-app web view fragment, and
        // back steps out of both.
        assertTrue(links.shouldOverrideUrlLoading(page, "https://www.combloux.example/en/offers?x_bratadex_external_page=true"));
        assertEquals("https://www.combloux.example/en/offers?x_bratadex_external_page=true", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(links.shouldOverrideUrlLoading(page, "https://www.combloux.example/en/events?x_bratadex_push_page=true"));
        assertEquals("WebviewGeneral", shownName(main));
        main.onBackPressed();
        assertEquals("Page", shownName(main));
        main.onBackPressed();
        assertEquals("ResortMenu", shownName(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomBar).getVisibility());

        main.onOptionsItemSelected(menu.findItem(100));
        Fragment settings = LaterRunTest.shown(main);
        assertEquals("Settings", settings.getClass().getSimpleName());
        ListPreference season = (ListPreference) ((PreferenceFragment) settings).findPreference(SharedPreferencesHelper.PREFERENCE_KEY_SEASON_MODE);
        // Calling the season listener directly with summer starts ChangeModeActivity. After about
        // two seconds that activity starts a new main activity, whose action sheet no longer shows
        // Navigator.
        season.getOnPreferenceChangeListener().onPreferenceChange(season, "summer");
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangeModeActivity.class.getName(), LaterRunTest.className(change));
        Activity changing = Robolectric.buildActivity(ChangeModeActivity.class, change).setup().get();
        AppHost.idleFor(2100);
        Activity summer = Robolectric.buildActivity(CoorpMainActivity.class, shadowOf(changing).getNextStartedActivity()).setup().get();
        AHBottomNavigation tabs = summer.findViewById(R.id.bottomBar);
        tabs.setCurrentItem(2);
        assertTrue(AppHost.withText(summer.getWindow().getDecorView(), "Navigator") == null);
    }
}
