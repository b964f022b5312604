/*
 * Robolectric tests that drive the app's social screens (feed, profiles, leaderboards, challenges,
 * contacts) against an in-process Backend and check both what the screens show and what the
 * backend received. One Backend is started for the whole class and reset before every test,
 * together with the app's static database and preference singletons. Helpers seed backend data
 * (user, photo, track), open the app signed in as a user (openAs), move around by tapping text or
 * bottom-bar tabs, and then read the current fragment's texts and the logged requests (last,
 * waitForRequest). Every test follows that order: seed the backend, openAs, navigate, wait,
 * assert.
 */
package com.syrivan.skitudelibrary.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.bratadex.Combloux.AppHost;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Challenges.ChallengeDetail;
import com.syrivan.skitudelibrary.Challenges.ChallengeIntro;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Rankings.ChallengesRankings;
import com.syrivan.skitudelibrary.Resorts.ResortMenu;
import com.syrivan.skitudelibrary.Timeline.TimeLineFilter;
import com.syrivan.skitudelibrary.Timeline.Timeline;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Accounts;
import backend.Backend;

/**
 * The 4000dp window height lets lists lay out many rows at once, so texts() can see rows that a
 * phone-sized screen would leave unbound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SocialTest {

    /**
     * Shared by every test and helper in the class; its account and activity stores are what the
     * helpers seed and the assertions read.
     */
    static Backend b;

    @BeforeClass
    public static void startBackend() {
        // Started once per class rather than per test; the per-test reset in forgetSingletons
        // keeps the tests apart.
        b = Backend.start();
        // Clears whatever the backend holds before the first test runs.
        b.reset();
    }

    /** The app keeps its databases and preferences in static singletons: each test starts with fresh ones. */
    @Before
    public void forgetSingletons() throws Exception {
        // Each name is appended to the DataBaseHelper class prefix, so a misspelled entry throws
        // ClassNotFoundException and fails every test in setup.
        for (String name : new String[]{"AppData", "BratadexData", "BratadexFF", "BratadexGeophotos", "BratadexPois_Dynamic",
                "BratadexRTDATA", "BratadexTracking", "FavResorts", "PoisNotification", "Strings"}) {
            AppHost.forgetSingletons(Class.forName("com.syrivan.skitudelibrary.Databases.DataBaseHelper" + name));
        }
        // Glide's engine is left running: a former test's screens may still lay out and load with it.
        AppHost.forgetSingletons(SharedPreferencesHelper.class, com.bumptech.glide.Glide.class);
        // Drops users, activities and logged requests seeded by a former test, so counts such as
        // waitForRequest(path, 1) start from zero.
        b.reset();
    }

    /**
     * Idempotent: it signs up only when the name is unknown, with an email built from the name and
     * password "pw", so tests can call it repeatedly to fetch the same Accounts.User.
     */
    static Accounts.User user(String name) {
        if (b.accounts.user(name) == null) b.accounts.signUp(name, name + "@mail.example", "pw");
        return b.accounts.user(name);
    }

    /** Signs the user up and in (the prefs the login writes) and opens the app past its first run. */
    static Activity openAs(String user) {
        // The account must exist before session() is asked for its session id.
        user(user);
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(AppHost.app());
        // Skips the first-run flow so the launch lands on the main screen.
        prefs.putBoolean("first_time_run", false);
        prefs.putString("username", user);
        // Stores the backend's real session id, so the app's requests are made as this user.
        prefs.putString("sessionid", b.accounts.session(user));
        // Runs the sync job before the launch, so the databases the screens read are filled when
        // the activity starts.
        AppHost.runSyncJob();
        Activity main = AppHost.launch();
        // Gives the start-up work a full second to settle before the caller starts tapping.
        AppHost.idleFor(1000);
        return main;
    }

    /**
     * Flushes pending fragment transactions first, so a fragment committed by the last tap is
     * found; it returns null when main_container holds no fragment.
     */
    static Fragment shown(Activity main) {
        main.getFragmentManager().executePendingTransactions();
        AppHost.idleFor(100);
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps the first view that takes taps from the one showing the text up to its list row. */
    static void tap(Activity main, String text) {
        // The assertion below gives a readable failure naming the text instead of a
        // NullPointerException in the loop.
        View v = AppHost.withText(main.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        View row = v;
        // Climbs from the view showing the text until it reaches a clickable view or a direct
        // child of a list. For example, a TextView inside a ListView row that is not clickable
        // climbs to the row, whose parent is the AdapterView.
        while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)
                && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        // Rows of an AdapterView are clicked through performItemClick, because the list's item
        // listener is not called by the row's own performClick; RecyclerView rows have their own
        // click listeners and use performClick.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int at = list.getPositionForView(row);
            list.performItemClick(row, at, list.getItemIdAtPosition(at));
        } else {
            row.performClick();
        }
        AppHost.idleFor(100);
    }

    /**
     * Selects the bottom-bar item by index; the tests use 0 for the home screen, 3 for the
     * challenges and 4 for the own profile.
     */
    static void tab(Activity main, int position) {
        ((AHBottomNavigation) main.findViewById(R.id.bottomBar)).setCurrentItem(position);
    }

    /**
     * Uploads a photo activity for the user at the given resort, with a three-byte body. Photos
     * key the resort as id_resort, while tracks use resort_id.
     */
    static void photo(String user, int resort) {
        b.activities.upload(user(user).name, "photo", Map.of("id_resort", String.valueOf(resort), "date", "2026/01/10", "time", "10:00",
                "lat", "45.9", "long", "6.6", "name", "pic"), new byte[]{1, 2, 3});
    }

    /**
     * Uploads a track whose distance is given in metres as a string. The feed test shows "12000"
     * rendered as "12.0 km", and its privacity value of "2" is what lets other users' feeds list
     * it.
     */
    static void track(String user, int resort, String distance) {
        b.activities.upload(user(user).name, "track", Map.of("resort_id", String.valueOf(resort), "date", "2026/01/11", "type", "ski",
                "distance", distance, "duration", "3600000", "height_diff_neg", "500", "height_diff_pos", "20",
                "name", "run", "privacity", "2", "app_timestamp", "1768125600"), "<kml/>".getBytes());
    }

    /**
     * Calls shown() first so the texts come from the fragment on screen after any pending
     * transaction; it throws if main_container is empty.
     */
    static List<String> texts(Activity main) {
        Fragment f = shown(main);
        return AppHost.texts(f.getView());
    }

    /**
     * Returns the key's value from the most recent request logged for the path, or null when the
     * path has not been requested since the last reset.
     */
    static String last(String path, String key) {
        List<Map<String, String>> got = b.received(path);
        return got.isEmpty() ? null : got.get(got.size() - 1).get(key);
    }

    /** Waits until the backend has received the request for the count-th time. */
    static void waitForRequest(String path, int count) {
        // The count is cumulative since the reset, so a test that must see a new request after
        // earlier ones passes the earlier size plus one.
        AppHost.waitFor(path, () -> b.received(path).size() >= count);
    }

    static void answer(int button) {
        // Expects the latest dialog to be a framework AlertDialog; any other dialog type fails
        // here with a ClassCastException.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // The button is one of the DialogInterface.BUTTON_* constants, e.g. BUTTON_POSITIVE to
        // confirm.
        d.getButton(button).performClick();
        AppHost.idleFor(100);
    }

    @Test
    public void feedShowsOtherUsersActivityAndItsFilterNarrowsIt() {
        // Anna's photo and track are the two feed items that bob, another user, should see.
        photo("anna", 1);
        track("anna", 1, "12000");
        Activity main = openAs("bob");
        tap(main, "Timeline");
        AppHost.waitFor("the feed", () -> texts(main).contains("12.0 km"));
        // Bob's feed request asks for other users' activity.
        assertEquals("others", last("timelineActivity.php", "type"));
        // Both of anna's items carry her name, so it appears exactly twice.
        assertEquals(2, Collections.frequency(texts(main), "anna"));

        shadowOf(main).clickMenuItem(R.id.timeline_filter);
        assertEquals(TimeLineFilter.class, shown(main).getClass());
        // Writes the filter's preference directly instead of tapping its switch; leaving the
        // filter screen makes the feed reload with it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("media", false).commit();
        main.onBackPressed();
        // With media turned off, the reload asks for tracks only.
        AppHost.waitFor("the filtered feed", () -> b.received("timelineActivity.php").stream().anyMatch(r -> "tracks".equals(r.get("filter"))));
        // Only the track is left, so anna's name appears once and the 12.0 km row remains.
        AppHost.waitFor("the tracks only", () -> Collections.frequency(texts(main), "anna") == 1 && texts(main).contains("12.0 km"));
    }

    @Test
    public void profilesShowStatisticsAndAnotherUsersProfileAsksThemToBeAContact() {
        track("anna", 1, "12000");
        Activity main = openAs("bob");
        tab(main, 4);
        AppHost.waitFor("the own profile", () -> texts(main).contains("Days"));
        List<String> own = texts(main);
        // Each statistic's value is the text that follows its label, and bob has no tracks yet, so
        // his days and time are zero.
        assertEquals("0 d", own.get(own.indexOf("Days") + 1));
        assertEquals("00h 00m 00s", own.get(own.indexOf("Time") + 1));
        tab(main, 0);
        // Flushes the tab change before tapping, so the home screen's Timeline entry is on screen.
        shown(main);
        tap(main, "Timeline");
        AppHost.waitFor("the feed", () -> texts(main).contains("anna"));
        RecyclerView list = shown(main).getView().findViewById(R.id.my_recycler_view);
        // The first feed row is anna's, and tapping its avatar opens her profile.
        list.getChildAt(0).findViewById(R.id.user_photo).performClick();
        AppHost.waitFor("the profile", () -> texts(main).contains("Add contact"));
        // The profile screen uses the username as the activity title.
        assertEquals("anna", main.getTitle().toString());
        AppHost.waitFor("anna's track", () -> texts(main).contains("12.0 km"));
        tap(main, "Add contact");
        // Confirms the request in the dialog that Add contact opens.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForRequest("addContact.php", 1);
        // Lets the app handle the reply before the backend's state is read.
        AppHost.idleFor(500);
        // The request is stored on the receiving user's side.
        assertTrue(b.accounts.user("anna").requests.contains("bob"));
    }

    @Test
    public void leaderboardRanksUsersAndARowOpensThatProfile() {
        track("anna", 1, "12000");
        // Both users have a track at resort 1, so both are ranked.
        track("bob", 1, "8000");
        Activity main = openAs("bob");
        tap(main, "Leaderboards");
        AppHost.waitFor("the ranking", () -> texts(main).contains("anna"));
        // The ranking is fetched for resort 1, the resort of both tracks.
        assertEquals("1", last("getRankings.php", "resort_id"));
        tap(main, "anna");
        AppHost.waitFor("anna's profile", () -> "anna".equals(main.getTitle().toString()));
    }

    @Test
    public void leaderboardOpensBeforeAnyTrackIsUploaded() {
        Activity main = openAs("bob");
        tap(main, "Leaderboards");
        // With no tracks anywhere, the list shows its no-rankings string rather than an empty
        // screen.
        AppHost.waitFor("the empty ranking", () -> texts(main).contains(main.getString(R.string.LAB_PLACEHOLDER_NO_RANKINGS)));
    }

    @Test
    public void ownChallengesListIsEmptyUntilOneIsJoined() {
        Activity main = openAs("bob");
        tab(main, 4);
        AppHost.waitFor("the own profile", () -> texts(main).contains("Days"));
        // Opens the own challenges list from the profile.
        shown(main).getView().findViewById(R.id.challenges_button).performClick();
        AppHost.waitFor("the empty own list", () -> texts(main).contains(main.getString(R.string.LAB_PLACEHOLDER_NO_OWN_CHALLENGES)));
        // The challenge exists on the server, but bob has not joined it, so it must not be listed.
        assertFalse(texts(main).contains("100 km in Combloux"));
    }

    @Test
    public void joiningAChallengeJoinsTheOneTappedAndItsStandingsOpenProfiles() {
        // Anna is joined to challenge 1 and has a track under it, so its standings have a row to
        // tap.
        user("anna").challenges.add("1");
        b.activities.upload("anna", "track", Map.of("resort_id", "1", "date", "2026/01/11", "type", "ski", "distance", "5000",
                "duration", "600000", "challenge_id", "1", "privacity", "2"), "<kml/>".getBytes());
        Activity main = openAs("bob");
        tab(main, 3);
        AppHost.waitFor("the challenges", () -> texts(main).contains("100 km in Combloux"));
        // tap() clicks the first view showing "Join", which belongs to the only challenge listed
        // here.
        tap(main, "Join");
        waitForRequest("inputChallenges.php", 1);
        assertEquals("1", last("inputChallenges.php", "challenge_id"));
        assertEquals("join", last("inputChallenges.php", "action"));
        // The backend records the join on bob's account.
        assertTrue(b.accounts.user("bob").challenges.contains("1"));
        // Lets the list handle the reply before the challenge itself is tapped.
        AppHost.idleFor(500);
        tap(main, "100 km in Combloux");
        shown(main).getView().findViewById(R.id.view_standings).performClick();
        AppHost.waitFor("the standings", () -> texts(main).contains("anna"));
        tap(main, "anna");
        AppHost.waitFor("anna's profile", () -> "anna".equals(main.getTitle().toString()));
    }

    @Test
    public void standingsOfAChallengeOpenedFromALinkAreThoseOfTheUser() throws Exception {
        user("bob").challenges.add("1");
        b.activities.upload("bob", "track", Map.of("resort_id", "1", "date", "2026/01/11", "type", "ski", "distance", "7000",
                "duration", "600000", "challenge_id", "1", "privacity", "2"), "<kml/>".getBytes());
        // Opening once as bob stores his login preferences; that activity is finished so the deep
        // link starts a fresh one.
        openAs("bob").finish();
        Activity main = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("combloux://challenges?id=1")));
        AppHost.waitFor("the challenge", () -> shown(main) instanceof ChallengeDetail);
        shown(main).getView().findViewById(R.id.view_standings).performClick();
        waitForRequest("getStandings.php", 1);
        // The standings request sends the username Base64-encoded; decoding it must give the
        // logged-in user, not a default.
        assertEquals("bob", new String(Base64.getDecoder().decode(last("getStandings.php", "username"))));
        // Bob's own challenge track, 7000 m, appears in the standings.
        AppHost.waitFor("the standings", () -> texts(main).contains("7.0 km"));

        // standings per category: the user's own row follows the category chosen
        ChallengesRankings standings = (ChallengesRankings) shown(main);
        // Feeds the fragment two categories, each with its own "me" row and ranking, so the test
        // can switch between them without the server.
        standings.setRankingsList(new JSONObject("{\"type\":\"tracking\",\"showorder\":1,\"categories\":[\"open\",\"closed\"],\"rankings\":["
                + "{\"category\":\"open\",\"me\":{\"username\":\"bob\",\"position\":\"2\",\"value\":\"7.0 km\"},\"ranking\":[{\"username\":\"anna\",\"position\":\"1\",\"value\":\"9.0 km\"}]},"
                + "{\"category\":\"closed\",\"me\":{\"username\":\"bob\",\"position\":\"3\",\"value\":\"3.5 km\"},\"ranking\":[{\"username\":\"carl\",\"position\":\"1\",\"value\":\"8.0 km\"}]}]}"));
        AppHost.idleFor(100);
        // The gender button opens a list of the categories in their given order.
        standings.getView().findViewById(R.id.btnGender).performClick();
        // Item 1 is the second category, "closed".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.idleFor(100);
        // The closed category shows bob's own 3.5 km and carl's 8.0 km.
        assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("3.5 km", "8.0 km")));
        // The open category's own row, 7.0 km, must be gone, so the user's row follows the chosen
        // category.
        assertFalse(texts(main).contains("7.0 km"));
    }

    @Test
    public void challengeIntroOnTheFirstTracksVisitLeadsToTheChallenges() {
        Activity main = openAs("bob");
        tab(main, 4);
        AppHost.waitFor("the own profile", () -> texts(main).contains("Tracks"));
        // Bob has not visited the tracks screen before, so the intro is shown instead of the list.
        shown(main).getView().findViewById(R.id.tracks_button).performClick();
        AppHost.waitFor("the intro", () -> shown(main) instanceof ChallengeIntro);
        shown(main).getView().findViewById(R.id.goto_challenges_button).performClick();
        // The intro's button leads to the list that holds the challenges.
        AppHost.waitFor("the challenges", () -> texts(main).contains("100 km in Combloux"));
    }

    @Test
    public void challengeListLeavesOutOtherSeasonsWhenTheAppChecksSeasons() {
        Activity main = openAs("bob");
        // These preferences are set after the launch but before the challenges tab opens, so the
        // list built on that tab reads them.
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(main);
        prefs.putBoolean("check_season", true);
        prefs.putString("seasonMode", "summer");
        tab(main, 3);
        AppHost.waitFor("the challenges", () -> texts(main).contains("Mont Blanc photos"));
        // With the season set to summer, the other season's challenge is left out of the list.
        assertFalse(texts(main).contains("100 km in Combloux"));
    }

    @Test
    public void pendingRequestIsConfirmedAndTheContactsListShowsContactsAndDeletesByLongPress() {
        user("bob");
        Accounts.User anna = user("anna");
        // Anna and bob are contacts on both sides, and anna shares her position with a location
        // and a position time, so she can be placed on the map.
        anna.contacts.add("bob");
        b.accounts.user("bob").contacts.add("anna");
        anna.profile.put("share_position", "1");
        anna.avatar = "https://cdn.example/avatars/anna.jpg";
        anna.lat = 45.89;
        anna.lon = 6.65;
        anna.positionTime = 1768125600;
        user("carl");
        // Carl's pending request to bob is what should pop up at start.
        b.accounts.user("bob").requests.add("carl");
        Activity main = openAs("bob");
        AppHost.waitFor("the request", () -> ShadowDialog.getLatestDialog() != null);
        // The request dialog names the user who asked.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("carl"));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForRequest("confirmContact.php", 1);
        // Confirming makes the asking user a contact of bob on the server.
        assertTrue(b.accounts.user("carl").contacts.contains("bob"));

        // Opens the menu behind the bmb button, which holds the Contacts entry.
        main.findViewById(R.id.bmb).performClick();
        tap(main, "Contacts");
        AppHost.waitFor("the contacts", () -> texts(main).containsAll(Arrays.asList("anna", "carl")));
        ((ViewPager) shown(main).getView().findViewById(R.id.pager)).setCurrentItem(1);
        AppHost.idleFor(500);
        List<GoogleMap> map = new ArrayList<>();
        ((MapView) shown(main).getView().findViewById(R.id.mapview)).getMapAsync(map::add);
        // Anna shares her position, so a marker with her name as its title appears.
        AppHost.waitFor("anna on the map", () -> map.get(0).getMarkers().stream().anyMatch(m -> "anna".equals(m.getTitle())));
        ((ViewPager) shown(main).getView().findViewById(R.id.pager)).setCurrentItem(0);
        AppHost.idleFor(500);
        View row = AppHost.withText(shown(main).getView(), "anna");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        AppHost.idleFor(100);
        // Confirms the deletion that the long press asks for.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForRequest("deleteContact.php", 1);
        AppHost.waitFor("the list without anna", () -> !texts(main).contains("anna"));
        assertFalse(b.accounts.user("bob").contacts.contains("anna"));
        // Only anna is removed, and carl stays listed.
        assertTrue(texts(main).contains("carl"));
    }

    @Test
    public void searchAddsAContactAndInviteOffersTheShareOptions() throws Exception {
        user("carl");
        Activity main = openAs("bob");
        main.findViewById(R.id.bmb).performClick();
        tap(main, "Contacts");
        AppHost.idleFor(1000);
        shown(main).getView().findViewById(R.id.addContact).performClick();
        // Item 0 of the add-contact choices opens the share options dialog, found here by its tag.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppHost.idleFor(500);
        assertNotNull(main.getFragmentManager().findFragmentByTag("shareOptionsDialog"));

        shown(main).getView().findViewById(R.id.addContact).performClick();
        // Item 1 opens the user search.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AppHost.idleFor(500);
        ((android.support.v7.widget.SearchView.OnQueryTextListener) shown(main)).onQueryTextChange("car");
        AppHost.waitFor("the search", () -> texts(main).contains("carl"));
        ((RecyclerView) shown(main).getView().findViewById(R.id.searchRecyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        tap(main, "carl");
        // the search screen is left before the server's reply comes
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pops the search screen at once, so the reply arrives after its fragment is gone.
        main.getFragmentManager().popBackStackImmediate();
        waitForRequest("addContact.php", 1);
        Thread.sleep(500); // the reply reaches the app's background thread
        AppHost.idleFor(500);
        // The request is recorded on carl's side even though the screen that sent it has closed.
        assertTrue(b.accounts.user("carl").requests.contains("bob"));
    }

    @Test
    public void removingAContactFromTheirProfileTurnsItsHeaderBackToAddContact() throws Exception {
        // Twelve tracks make the profile list long enough to scroll its header row off screen.
        for (int i = 0; i < 12; i++) track("anna", 1, "12000");
        user("bob").contacts.add("anna");
        b.accounts.user("anna").contacts.add("bob");
        Activity main = openAs("bob");
        Bundle extras = new Bundle();
        extras.putBoolean("isProfileView", true);
        extras.putString("username", "anna");
        extras.putBoolean("shouldRemoveAddContactButton", true);
        Timeline profile = new Timeline();
        profile.setArguments(extras);
        // Opens anna's profile directly as a Timeline fragment with profile arguments, instead of
        // through the feed.
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, profile).addToBackStack(null).commit();
        AppHost.waitFor("anna's tracks", () -> Collections.frequency(texts(main), "12.0 km") >= 2);
        RecyclerView list = profile.getView().findViewById(R.id.my_recycler_view);
        // the header row, with its contact buttons, scrolled off screen
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idleFor(100);
        // With the header scrolled off, its add-contact button is not in the view tree.
        assertTrue(profile.getView().findViewById(R.id.btnAddContact) == null);

        // Calls the menu handler directly with a fake item for the remove-contact action.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.remove_contact));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForRequest("deleteContact.php", 1);
        Thread.sleep(500); // the reply reaches the app's background thread
        AppHost.idleFor(500);
        assertFalse(b.accounts.user("bob").contacts.contains("anna"));
        // Scrolling back binds the header again, so it reflects the deleted contact.
        list.scrollToPosition(0);
        AppHost.idleFor(100);
        // Once anna is no longer a contact, the header offers Add contact again and hides the map
        // button.
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.btnAddContact).getVisibility());
        assertEquals(View.GONE, profile.getView().findViewById(R.id.showInMap).getVisibility());
    }

    @Test
    public void resortPhotoFeedKeepsItsTitleWhenPulledToRefresh() {
        photo("anna", 1);
        Activity main = openAs("bob");
        // Replaces the container with the resort menu without adding it to the back stack.
        main.getFragmentManager().beginTransaction().replace(R.id.main_container, new ResortMenu()).commit();
        String title = main.getString(R.string.LAB_LAST_PHOTOS);
        AppHost.waitFor("the resort's photos", () -> texts(main).contains(title));
        // The number of feed requests so far, so the wait below needs exactly one more.
        int asked = b.received("timelineActivity.php").size();
        SwipeRefreshLayout swipe = shown(main).getView().findViewById(R.id.swipe_refresh_layout);
        AppHost.pullDown(swipe);
        waitForRequest("timelineActivity.php", asked + 1);
        // The spinner stops only after the refresh finishes.
        AppHost.waitFor("the refresh", () -> !swipe.isRefreshing());
        AppHost.waitFor("the photos again", () -> texts(main).contains("anna"));
        // After the refresh, the title still appears exactly once, neither lost nor repeated.
        assertEquals(1, Collections.frequency(texts(main), title));
    }
}
