package com.syrivan.skitudelibrary.Start;

import com.bratadex.Combloux.CoorpApplication;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;

import backend.Backend;

/**
 * The app started again after a first run in which the user "anna" logged in: before the app's own
 * start-up it finds the preferences the welcome flow and the login wrote (first_time_run off,
 * username, session, password), as a later process start does, with no usage conditions accepted
 * yet. The account is on the backend. (The preferences go through the app's own helper, which keeps
 * the first application's files for the whole JVM.)
 */
public class LaterRunApp extends CoorpApplication {

    static final String USER = "anna";

    @Override
    public void onCreate() {
        // The backend starts before the app's own start-up, so the account and its session exist
        // when that start-up reads them.
        Backend b = Backend.start();
        // Signs up only when the account is missing, so a backend that already holds "anna" is not
        // asked to sign her up twice.
        if (b.accounts.user(USER) == null) {
            b.accounts.signUp(USER, "anna@mail.example", "secret1");
        }
        // commit() writes at once, before super.onCreate() reads these keys; the three removes
        // leave no usage conditions or season mode accepted.
        SharedPreferencesHelper.getInstance(this).getEditor().putBoolean("first_time_run", false)
                .putString("username", USER).putString("fullname", "Anna").putString("pass", "secret1")
                .putString("sessionid", b.accounts.session(USER)).remove("usageConditionsAppId").remove("seasonMode")
                .remove("usageConditionsBratadexId").commit();
        super.onCreate();
    }
}
