/*
 * Robolectric tests of the account flows, run against a local test backend: registering, logging
 * in, recovering a password and signing in with Facebook, both from the welcome screens and from
 * the profile tab, plus the profile settings hub with logout and the dialogs shown at later app
 * starts. Each test starts as a fresh install, walks through the real activities and fragments by
 * typing into fields and clicking, then checks the requests the backend recorded and what the app
 * stored in its preferences. Shared helpers build the welcome pager, open the main activity at a
 * chosen app start, and store a session the way the login code does.
 */
package com.syrivan.skitudelibrary.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bratadex.Combloux.AppHost;
import com.bratadex.Combloux.CoorpMainActivity;
import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.Backend;

/** The account jobs: register, log in, recover password, Facebook, profile welcome, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Shared by every test: it is started once in startBackend and reset before each test; it
     * holds the accounts, the recorded requests and the sent mails.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    /** Each test starts as a fresh install: the prefs helper and request queues would keep the former test's. */
    @Before
    public void freshInstall() throws Exception {
        // Resetting clears what earlier tests recorded, though late requests from a former test's
        // threads can still arrive afterwards, which is why ginas filters by user.
        backend.reset();
        // Both static request queues are cleared, so the next request builds new queues for this
        // test's application.
        com.syrivan.skitudelibrary.Helpers.VolleyCacheHelper.volleyInstance = null;
        com.syrivan.skitudelibrary.Helpers.VolleyHelper.volleyInstance = null;
        // These static flags are set back to false, so the dialogs they gate can show again in
        // this test.
        com.syrivan.skitudelibrary.Globalvariables.setModalShowed(false);
        com.syrivan.skitudelibrary.Globalvariables.setMailValidated(false);
        com.syrivan.skitudelibrary.Globalvariables.setPrivacyTracksModalShowed(false);
        AppHost.forgetSingletons(SharedPreferencesHelper.class);
        SharedPreferencesHelper.getInstance(AppHost.app()); // bound to this test's app before any late thread of the former test makes it
        // Both the named preferences file and the default preferences are wiped, so values such as
        // openCount, which main writes into the default preferences, do not carry over.
        AppHost.app().getSharedPreferences("preferences", 0).edit().clear().commit();
        android.preference.PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().clear().commit();
    }

    /**
     * The next test's application starts (and sends its app session) before its @Before: it must not
     * find this test's prefs helper, whose logged-in user could mark that test's mail as validated.
     */
    @After
    public void forgetPrefsHelper() throws Exception {
        AppHost.forgetSingletons(SharedPreferencesHelper.class);
    }

    /** First run: the welcome pager on its last slide, with the databases downloaded. */
    private static Activity welcome() {
        // launch() runs the splash and opens the first screen it starts; on a fresh install that
        // must be the welcome pager.
        Activity welcome = AppHost.launch();
        assertEquals(CoorpWelcomeActivity.class, welcome.getClass());
        // The sync job runs here, so the databases are downloaded before any later screen reads
        // them.
        AppHost.runSyncJob();
        ViewPager pager = welcome.findViewById(R.id.welcome_pager);
        // The tests click the start, register and login buttons on the pager's last slide; the
        // short idle lets the page change take effect.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.idleFor(100);
        return welcome;
    }

    /** The main activity, logged out, showing the profile tab. */
    private static Activity profileTab() {
        return profileTab(null);
    }

    /** The main activity showing the profile tab, logged in as the user (as the login code stores it) when given. */
    private static Activity profileTab(String user) {
        // With openCount 1, main() does not log in by itself, so the session is stored here, after
        // the main activity has opened and before the profile tab is chosen.
        Activity main = main(user, 1);
        if (user != null) logIn(user);
        ((AHBottomNavigation) main.findViewById(R.id.bottomBar)).setCurrentItem(4);
        // Tab index 4 is the profile tab; idling lets its fragment attach before the tests read
        // it.
        AppHost.idleFor(100);
        return main;
    }

    /** The main activity opened at the given app start (openCount), logged in as the user when given. */
    private static Activity main(String user, int openCount) {
        // Start now opens the location screen; openCount is written while that screen is showing,
        // so the main activity opened after it sees the app start the test asks for.
        welcome().findViewById(R.id.btnStartNow).performClick();
        Activity location = AppHost.openStartedActivity();
        android.preference.PreferenceManager.getDefaultSharedPreferences(location).edit().putInt("openCount", openCount).commit();
        // From the second start on, the session is stored before the main activity opens, so
        // start-time checks such as the mail validation dialog find the logged-in user.
        if (user != null && openCount > 1) logIn(user);
        // Declining location moves on to the main activity.
        location.findViewById(R.id.textNO).performClick();
        Activity main = AppHost.openStartedActivity();
        // A second of looper time lets the main activity's delayed dialogs and tab content appear
        // before the test reads them.
        AppHost.idleFor(1000);
        return main;
    }

    /** Stores a session as the login code does. */
    private static void logIn(String user) {
        // The username, a session id issued by the test backend and the password are put through
        // the helper's editor and committed at once, so the next read sees them.
        SharedPreferencesHelper.getInstance(AppHost.app()).getEditor().putString("username", user)
                .putString("sessionid", backend.accounts.session(user)).putString("pass", "secret1").commit();
    }

    private static Fragment shown(Activity main) {
        // Pending transactions run first, so the lookup returns the fragment that was just
        // switched to and not the one before it.
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void leave(View root, int id) {
        View field = root.findViewById(id);
        // The field's focus listener is called directly with hasFocus false, so its check on
        // leaving runs without any real focus change.
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String pref(String key) {
        return SharedPreferencesHelper.getInstance(AppHost.app()).getString(key, "");
    }

    /**
     * Returns one field of the latest request recorded for the path, and fails with a message when
     * none was recorded.
     */
    private static String last(String path, String field) {
        java.util.List<Map<String, String>> got = backend.received(path);
        assertTrue("no " + path, !got.isEmpty());
        return got.get(got.size() - 1).get(field);
    }

    @Test
    public void registerFromWelcome() {
        // An existing account whose name is then typed on step 1, so the server rejects it.
        backend.accounts.signUp("taken", "taken@mail.example", "secret1");
        welcome().findViewById(R.id.register).performClick();
        Activity step1 = AppHost.openStartedActivity();
        View root = step1.getWindow().getDecorView();
        type(root, R.id.username, "taken");
        type(root, R.id.email, "anna@mail.example");
        type(root, R.id.password, "secret2");
        step1.findViewById(R.id.submit).performClick();
        // The error is set only when the server answers, so the test waits for it before
        // comparing.
        AppHost.waitFor("the taken name", () -> !text(root, R.id.username_error).isEmpty());
        assertEquals(step1.getString(R.string.ERR_USER_NAME_ALREADY_EXISTS), text(root, R.id.username_error));

        type(root, R.id.username, "anna");
        step1.findViewById(R.id.submit).performClick();
        // Step 2 is a new activity; peeking checks the started queue without taking the intent,
        // which openStartedActivity then consumes.
        AppHost.waitFor("step 2", () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        Activity step2 = AppHost.openStartedActivity();
        type(root, R.id.password, "secret22"); // back on step 1, editing the password alone does not submit again
        // Nothing was started by that edit, so peeking finds an empty queue.
        assertEquals(null, shadowOf(AppHost.app()).peekNextStartedActivity());

        // The terms text carries clickable spans; calling the first one's onClick opens the terms
        // page in a web view.
        TextView terms = step2.findViewById(R.id.terms);
        ((android.text.Spanned) terms.getText()).getSpans(0, terms.length(), android.text.style.ClickableSpan.class)[0].onClick(terms);
        Activity termsPage = AppHost.openStartedActivity();
        assertEquals("https://www.slopeapp.example/en/conditions/account",
                shadowOf((android.webkit.WebView) termsPage.findViewById(R.id.webview)).getLastLoadedUrl());
        type(step2.getWindow().getDecorView(), R.id.name, "Anna");
        type(step2.getWindow().getDecorView(), R.id.surname, "Snow");
        step2.findViewById(R.id.checkConditions).performClick();
        step2.findViewById(R.id.submit).performClick();
        AppHost.waitFor("the confirmation", () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        // The first name typed on step 2 is sent in the registration request, and the new username
        // is stored as the session's.
        assertEquals("Anna", last("/registerUser.php", "name"));
        assertEquals("anna", pref("username"));

        Activity confirmed = AppHost.openStartedActivity();
        // The confirmation greets the user by first name, followed by an exclamation mark.
        assertTrue(AppHost.texts(confirmed.getWindow().getDecorView()).contains(confirmed.getString(R.string.LAB_WELCOME) + " Anna!"));
        confirmed.findViewById(R.id.submit).performClick();
        Activity newsletter = AppHost.openStartedActivity();
        // Yes to the newsletter is sent as getnewsletter 0, while No in
        // profileTabRegistersAndGrantsLocation sends 1.
        newsletter.findViewById(R.id.btnYes).performClick();
        AppHost.waitFor("the newsletter answer", () -> !backend.received("/updateExtrainfo.php").isEmpty());
        assertEquals("0", last("/updateExtrainfo.php", "getnewsletter"));
        // After the newsletter answer, the location screen comes, then the main activity.
        Activity location = AppHost.openStartedActivity();
        location.findViewById(R.id.textNO).performClick();
        Activity main = AppHost.openStartedActivity();
        assertEquals(CoorpMainActivity.class, main.getClass());
    }

    /**
     * Waits until some activity is queued as started, without taking it off the queue.
     */
    private static void waitForActivity(String what) {
        AppHost.waitFor(what, () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
    }

    @Test
    public void loginFromWelcome() {
        backend.accounts.signUp("berta", "berta@mail.example", "secret1");
        welcome().findViewById(R.id.alreadyMember).performClick();
        Activity login = AppHost.openStartedActivity();
        View root = login.getWindow().getDecorView();
        // A wrong password first, so the server's refusal is shown.
        type(root, R.id.password, "wrong1");
        type(root, R.id.email, "berta@mail.example"); // typed last: the field keeps the focus
        login.findViewById(R.id.submit).performClick();
        // The server's wrong-password answer is shown under the password field, not under the
        // e-mail.
        AppHost.waitFor("the wrong password", () -> !text(root, R.id.password_error).isEmpty());
        assertEquals(login.getString(R.string.LERR_WRONGPASSWORD), text(root, R.id.password_error));

        type(root, R.id.password, "secret1");
        login.findViewById(R.id.submit).performClick();
        waitForActivity("the confirmation");
        // After a successful login, both the username and the password are stored in the
        // preferences.
        assertEquals("berta", pref("username"));
        assertEquals("secret1", pref("pass"));
        Activity confirmed = AppHost.openStartedActivity();
        confirmed.findViewById(R.id.submit).performClick();
        // The screen after the confirmation is the location one, and No on it opens the main
        // activity.
        AppHost.openStartedActivity().findViewById(R.id.textNO).performClick();
        assertEquals(CoorpMainActivity.class, AppHost.openStartedActivity().getClass());
    }

    @Test
    public void recoverPasswordFromLogin() {
        backend.accounts.signUp("carla", "carla@mail.example", "secret1");
        welcome().findViewById(R.id.login).performClick();
        Activity login = AppHost.openStartedActivity();
        type(login.getWindow().getDecorView(), R.id.email, "carla@mail.example");
        // The recover link carries the e-mail typed on the login screen over to the recovery
        // screen, as the next assertion checks.
        login.findViewById(R.id.recover_email).performClick();
        Activity recover = AppHost.openStartedActivity();
        View root = recover.getWindow().getDecorView();
        assertEquals("carla@mail.example", text(root, R.id.email));
        type(root, R.id.email, "carla@mail");
        recover.findViewById(R.id.btnRecoverPWD).performClick();
        // This address is refused before any request is made: the error is read right after the
        // click, with no wait.
        assertEquals(recover.getString(R.string.ERR_EMAIL_INVALID), text(root, R.id.email_error));

        type(root, R.id.email, "carla@mail.example");
        recover.findViewById(R.id.btnRecoverPWD).performClick();
        // Success makes the sent notice visible, and the backend's mail log then holds a mail to
        // the address.
        AppHost.waitFor("the mail", () -> recover.findViewById(R.id.email_send).getVisibility() == View.VISIBLE);
        assertEquals("carla@mail.example", backend.accounts.mails().get(backend.accounts.mails().size() - 1).get("to"));
    }

    /**
     * Sets the account the Facebook login manager hands back on the next click: a token made from
     * the id, and a profile with the e-mail, the first name and a fixed last name.
     */
    private static void facebookAccount(String id, String email, String first) throws Exception {
        com.facebook.login.LoginManager.setSignInAccount(new com.facebook.AccessToken("token-" + id, id),
                new org.json.JSONObject().put("id", id).put("email", email).put("first_name", first).put("last_name", "Fb"));
    }

    @Test
    public void facebookFromWelcomeChoosesUserName() throws Exception {
        // The name that is taken, so the user name screen can show its error.
        backend.accounts.signUp("taken", "taken@mail.example", "secret1");
        Activity welcome = welcome();
        facebookAccount("1001", "dora@mail.example", "Dora");
        welcome.findViewById(R.id.fbLogin).performClick();
        waitForActivity("the user name screen");
        Activity choose = AppHost.openStartedActivity();
        View root = choose.getWindow().getDecorView();
        type(root, R.id.username, "taken");
        // Advancing the looper clock by 600 ms lets the delayed availability check run before the
        // test waits for the server's reply.
        AppHost.idleFor(600);
        AppHost.waitFor("the taken name", () -> !text(root, R.id.username_error).isEmpty());
        assertEquals(choose.getString(R.string.usernotavailable), text(root, R.id.username_error));

        type(root, R.id.username, "dora");
        AppHost.idleFor(600);
        // An empty error means the name was accepted as free.
        AppHost.waitFor("the free name", () -> text(root, R.id.username_error).isEmpty());
        choose.findViewById(R.id.checkConditions).performClick();
        choose.findViewById(R.id.submit).performClick();
        waitForActivity("the confirmation");
        // The e-mail sent at registration comes from the Facebook profile, and the login request
        // is marked with login_source facebook.
        assertEquals("dora@mail.example", last("/registerUser.php", "email"));
        assertEquals("facebook", last("/loginUserFB.php", "login_source"));
        assertEquals("dora", pref("username"));
        Activity confirmed = AppHost.openStartedActivity();
        assertTrue(AppHost.texts(confirmed.getWindow().getDecorView()).contains(confirmed.getString(R.string.LAB_WELCOME) + " Dora!"));
    }

    @Test
    public void profileTabLogsInWithUserName() {
        backend.accounts.signUp("emil", "emil@mail.example", "secret1");
        Activity main = profileTab();
        Fragment welcome = shown(main);
        // Logged out, the profile tab shows the welcome fragment with its login and register
        // buttons.
        assertEquals(com.syrivan.skitudelibrary.Profile.MyBratadex.WelcomeMyBratadex.class, welcome.getClass());
        welcome.getView().findViewById(R.id.login).performClick();
        // The login form replaces the welcome fragment in the main container, so it is looked up
        // again.
        View root = shown(main).getView();
        type(root, R.id.email, "nobody");
        // Leaving the field runs its check on focus loss before the password is typed.
        leave(root, R.id.email);
        type(root, R.id.password, "secret1");
        root.findViewById(R.id.submit).performClick();
        AppHost.waitFor("the unknown user", () -> !text(root, R.id.email_error).isEmpty());
        // An unknown user name is reported under the e-mail field.
        assertEquals(main.getString(R.string.LERR_USERNOTFOUND), text(root, R.id.email_error));

        type(root, R.id.email, "emil"); // and Log in straight away, the field still focused
        root.findViewById(R.id.submit).performClick();
        // A successful login from the tab starts the main activity again.
        waitForActivity("the main activity again");
        assertEquals("emil", pref("username"));
        assertEquals(CoorpMainActivity.class, AppHost.openStartedActivity().getClass());
    }

    @Test
    public void profileTabRegistersAndGrantsLocation() {
        // Registering inside the profile tab swaps fragments in the main container rather than
        // starting activities, so each step is found by waiting for the shown view to change.
        Activity main = profileTab();
        shown(main).getView().findViewById(R.id.register).performClick();
        View step1 = shown(main).getView();
        type(step1, R.id.username, "fanny");
        type(step1, R.id.email, "fanny@mail.example");
        type(step1, R.id.password, "secret1");
        step1.findViewById(R.id.submit).performClick();
        AppHost.waitFor("step 2", () -> shown(main).getView() != step1);
        View step2 = shown(main).getView();
        type(step2, R.id.surname, "Frost");
        step2.findViewById(R.id.checkConditions).performClick();
        step2.findViewById(R.id.submit).performClick();
        // An empty first name is refused locally, so the error is read at once.
        assertEquals(main.getString(R.string.LAB_LOGIN_REGISTER_EMPTY_FIELD), text(step2, R.id.name_error));
        type(step2, R.id.name, "Fanny");
        step2.findViewById(R.id.submit).performClick();
        AppHost.waitFor("the confirmation", () -> shown(main).getView() != step2);
        assertEquals("fanny", pref("username"));
        View confirmed = shown(main).getView();
        assertEquals(main.getString(R.string.LAB_WELCOME) + " Fanny!", text(confirmed, R.id.welcomeUser));
        // Back on the confirmation leaves it in place: the very same view is still shown.
        main.onBackPressed();
        assertTrue(shown(main).getView() == confirmed);

        confirmed.findViewById(R.id.submit).performClick();
        // No to the newsletter here is sent as getnewsletter 1.
        shown(main).getView().findViewById(R.id.textNO).performClick();
        AppHost.waitFor("the newsletter answer", () -> !backend.received("/updateExtrainfo.php").isEmpty());
        assertEquals("1", last("/updateExtrainfo.php", "getnewsletter"));
        // Yes on the location screen asks for the fine location permission through a start for
        // result.
        shown(main).getView().findViewById(R.id.btnYes).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("no permission request", asked);
        // Once the permission is granted, the main activity is started.
        grant(main, asked, android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(CoorpMainActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user grants the permission the activity asked for. */
    private static void grant(Activity activity, org.robolectric.shadows.ShadowActivity.IntentForResult asked, String permission) {
        // The permission is granted in the shadow application, then the result is delivered as the
        // system's request screen would send it: the names and results extras, with 0 meaning
        // granted.
        shadowOf(AppHost.app()).grantPermissions(permission);
        android.content.Intent answer = new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0});
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    private static void clickPreference(android.preference.PreferenceFragment screen, String key) {
        // A preference screen lists its items in a ListView; the row whose adapter item is the
        // preference with this key is clicked, as a tap would.
        android.widget.ListView list = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == screen.findPreference(key)) list.performItemClick(null, i, 0);
        // Pending transactions run, so the screen opened by the click is in the container when the
        // caller reads it.
        screen.getActivity().getFragmentManager().executePendingTransactions();
    }

    /** The requests made for gina's profile (a former test's late requests are for other users). */
    private static long ginas(String path) {
        // Keeps only the requests whose usernameb64 field equals the fixed encoded value, so
        // counts ignore requests made for other users.
        return backend.received(path).stream().filter(r -> "Z2luYQ==".equals(r.get("usernameb64"))).count();
    }

    @Test
    public void profileSettingsHubAndLogout() {
        backend.accounts.signUp("gina", "gina@mail.example", "secret1").profile.put("user_name", "Gina");
        backend.accounts.user("gina").profile.put("user_birthday", "637477200"); // 15-03-1990 05:00 London
        Activity main = profileTab("gina");
        // Extra idle time lets the own profile load from the server before the avatar is tapped.
        AppHost.idleFor(1000);
        // the avatar camera, with the camera already granted: the storage grant goes on to the picture
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.CAMERA);
        shown(main).getView().findViewById(R.id.profile_picture).performClick();
        // The dialog's negative button leads to the camera path, as the capture intent checked
        // below shows.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleFor(100);
        org.robolectric.shadows.ShadowActivity.IntentForResult storage;
        // Results are skipped until request code 4, the storage permission request, since the app
        // starts other activities for result before it.
        do storage = shadowOf(main).getNextStartedActivityForResult(); while (storage.requestCode != 4); // past the app's plain starts
        grant(main, storage, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted, the camera capture intent is the next start for result.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        View config = shown(main).getView().findViewById(R.id.btnConfig);
        assertNotNull("no settings button on the own profile", config);
        config.performClick();
        // The settings button shows the hub, whose items are clicked below and which is returned
        // to by popping the back stack.
        ProfileSettingsFilter hub = (ProfileSettingsFilter) shown(main);

        // on a device far west of London the birthday keeps its day
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Los_Angeles"));
        // The zone is changed before the user data screen loads, so the server's birthday is
        // formatted there under it; the stored day must still match.
        clickPreference(hub, "pref_key_profile_settings_features");
        assertEquals(com.syrivan.skitudelibrary.Profile.UserData.ProfileSettingsUserData.class, shown(main).getClass());
        android.preference.Preference name = ((android.preference.PreferenceFragment) shown(main)).findPreference(ProfileHelper.USER_NAME_PREF);
        // The name's summary changes once the server's profile has arrived.
        AppHost.waitFor("the server's name", () -> "Gina".equals(String.valueOf(name.getSummary())));
        // The default zone is restored right away, so later steps and tests use the machine's
        // zone.
        java.util.TimeZone.setDefault(null);
        assertEquals("15-03-1990", android.preference.PreferenceManager.getDefaultSharedPreferences(main).getString(ProfileHelper.USER_BIRTHDAY_PREF, ""));
        // Each sub-screen is popped to return to the hub, so the next clickPreference acts on it.
        main.getFragmentManager().popBackStackImmediate();
        clickPreference(hub, "pref_key_profile_settings_app_config");
        assertEquals(com.syrivan.skitudelibrary.Settings.Settings.class, shown(main).getClass());
        main.getFragmentManager().popBackStackImmediate();

        backend.accounts.user("gina").profile.put("getnewsletter", "0"); // subscribed elsewhere since
        clickPreference(hub, "pref_key_profile_settings_privacy");
        android.preference.PreferenceFragment privacy = (android.preference.PreferenceFragment) shown(main);
        // Waiting until this user's settings request count reaches 2, plus a short idle, lets the
        // screen hold the server's values before the switch is clicked.
        AppHost.waitFor("the server's settings", () -> ginas("/getExtrainfo.php") == 2);
        AppHost.idleFor(500);
        // The newsletter switch moves from the server's 0 to 1, and the change is sent when the
        // screen is left.
        clickPreference(privacy, ProfileHelper.BRATADEX_NEWSLETTER_PREF);
        main.getFragmentManager().popBackStackImmediate();
        AppHost.waitFor("the new settings", () -> "1".equals(backend.accounts.user("gina").profile.get("getnewsletter")));
        assertEquals(1, ginas("/updateExtrainfo.php")); // My data, left unchanged, sent nothing
        // The display name on the server is unchanged.
        assertEquals("Gina", backend.accounts.user("gina").profile.get("user_name"));

        // a second visit: making the profile private before the server's reply warns once, from this visit's screen only, and stays
        clickPreference((ProfileSettingsFilter) shown(main), "pref_key_profile_settings_privacy");
        // Making the profile private before the reply shows the warning dialog at once.
        clickPreference((android.preference.PreferenceFragment) shown(main), ProfileHelper.PRIVATE_PROFILE);
        assertEquals(main.getString(R.string.LAB_SETTINGS_PRIVATE_PROFILE_TITLE),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The third request for this user belongs to this second visit.
        AppHost.waitFor("the server's settings", () -> ginas("/getExtrainfo.php") == 3);
        AppHost.idleFor(500);
        main.getFragmentManager().popBackStackImmediate();
        // On leaving, the private profile is sent as privacity_profile 0.
        AppHost.waitFor("the private profile", () -> "0".equals(backend.accounts.user("gina").profile.get("privacity_profile")));

        clickPreference((ProfileSettingsFilter) shown(main), "logout");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout confirmed with the dialog's positive button sends the username and a non-empty
        // session id, then clears the stored username.
        AppHost.waitFor("the logout", () -> !backend.received("/logoutUser.php").isEmpty());
        assertEquals("gina", last("/logoutUser.php", "username"));
        assertTrue(!last("/logoutUser.php", "sessionid").isEmpty());
        assertEquals("", pref("username"));
    }

    @Test
    public void facebookFromProfileTabLogsInKnownAccount() throws Exception {
        backend.accounts.signUp("hugo", "hugo@mail.example", "MTAwMg==");
        Activity main = profileTab();
        View fb = shown(main).getView().findViewById(R.id.fbLogin);
        // With no e-mail from Facebook, the app shows a dialog and sends no login request.
        facebookAccount("1002", "", "Hugo");
        fb.performClick();
        AppHost.waitFor("the missing e-mail", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertTrue(backend.received("/loginUserFB.php").isEmpty());

        // With the e-mail, the known account is found and logged in through the Facebook endpoint.
        facebookAccount("1002", "hugo@mail.example", "Hugo");
        fb.performClick();
        AppHost.waitFor("the login", () -> !pref("username").isEmpty());
        assertEquals("hugo", pref("username"));
        assertEquals("facebook", last("/loginUserFB.php", "login_source"));
        // the app opens, with the usage conditions this account has not accepted yet on top
        assertEquals(com.syrivan.skitudelibrary.UsageConditions.UsageConditionsBratadexActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        // The main activity is the next started activity after the usage conditions screen.
        assertEquals(CoorpMainActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Finds a dialog fragment by its tag after pending transactions have run, failing when none is
     * shown, and returns its window's view for clicking.
     */
    private static View dialogView(Activity main, String tag) {
        main.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment dialog = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void validateMailDialogResendsOnThirdOpen() {
        // The account is marked as not validated, and at the third app start the main activity
        // shows the validateMail dialog.
        backend.accounts.signUp("ines", "ines@mail.example", "secret1").validated = false;
        Activity main = main("ines", 3);
        // Resend sends the username, and the backend mails the address again.
        dialogView(main, "validateMail").findViewById(R.id.btnReenviar).performClick();
        AppHost.waitFor("the answer", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("ines", last("/resendValidation.php", "username"));
        Map<String, String> mail = backend.accounts.mails().get(backend.accounts.mails().size() - 1);
        assertEquals("ines@mail.example", mail.get("to"));
        // Success is confirmed by an alert whose visible texts include the OK title.
        assertTrue(AppHost.texts(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.LAB_RESEND_VALIDATION_EMAIL_OK_TITLE)));
    }

    @Test
    public void privateActivitiesMadePublicFromChallenges() {
        // The server's privacy_tracks 1 together with the local flag set to true makes the
        // challenges tab, index 3, show the private activities dialog.
        backend.accounts.signUp("jon", "jon@mail.example", "secret1").profile.put("privacy_tracks", "1");
        Activity main = main("jon", 1);
        logIn("jon");
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(ProfileHelper.PRIVACITY_ACTIVITIES_PREF, true).commit();
        ((AHBottomNavigation) main.findViewById(R.id.bottomBar)).setCurrentItem(3);
        AppHost.idleFor(1000);
        // OK sets privacy_tracks to 2 on the server and clears the local flag.
        dialogView(main, "dialoggprivateActivities").findViewById(R.id.btnOK).performClick();
        AppHost.waitFor("the answer", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("2", backend.accounts.user("jon").profile.get("privacy_tracks"));
        assertTrue(!android.preference.PreferenceManager.getDefaultSharedPreferences(main).getBoolean(ProfileHelper.PRIVACITY_ACTIVITIES_PREF, true));
    }

    @Test
    public void seasonDialogLeadsToSettingsAndChangesMode() {
        // No user at the second app start: the change mode dialog is shown, and Yes leads to the
        // settings.
        Activity main = main(null, 2);
        dialogView(main, "dialogChangeMode").findViewById(R.id.btnYes).performClick();
        AppHost.waitFor("the settings", () -> shown(main) instanceof com.syrivan.skitudelibrary.Settings.Settings);
        android.preference.ListPreference season = (android.preference.ListPreference)
                ((android.preference.PreferenceFragment) shown(main)).findPreference(SharedPreferencesHelper.PREFERENCE_KEY_SEASON_MODE);
        assertEquals("winter", season.getValue());
        // The change listener is called directly with summer, as picking it in the list would; the
        // mode is stored and the mode change screen is started.
        season.getOnPreferenceChangeListener().onPreferenceChange(season, "summer");
        assertEquals("summer", pref("seasonMode"));
        assertEquals(com.syrivan.skitudelibrary.ChangeModeActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookFromProfileTabChoosesUserName() throws Exception {
        // Logged out on the profile tab with a Facebook account the backend does not know, the
        // user name fragment comes next.
        Activity main = profileTab();
        facebookAccount("1003", "kai@mail.example", "Kai");
        shown(main).getView().findViewById(R.id.fbLogin).performClick();
        AppHost.waitFor("the user name screen", () -> shown(main) instanceof com.syrivan.skitudelibrary.Profile.MyBratadex.UsernameMyBratadex);
        View root = shown(main).getView();
        type(root, R.id.username, "kaiski");
        AppHost.idleFor(600);
        // A ColorDrawable background on the user name field marks the name as accepted.
        AppHost.waitFor("the free name", () -> root.findViewById(R.id.username).getBackground() instanceof android.graphics.drawable.ColorDrawable);
        root.findViewById(R.id.checkConditions).performClick();
        root.findViewById(R.id.submit).performClick();
        AppHost.waitFor("the confirmation", () -> shown(main).getView() != root);
        assertEquals("kaiski", pref("username"));
        // The new account is created with the e-mail from the Facebook profile.
        assertEquals("kai@mail.example", backend.accounts.user("kaiski").email);
        assertEquals(main.getString(R.string.LAB_WELCOME) + " Kai!", text(shown(main).getView(), R.id.welcomeUser));
    }
}
