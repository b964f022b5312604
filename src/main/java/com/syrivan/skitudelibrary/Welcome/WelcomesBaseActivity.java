/*
 * Base for the welcome screens. It locks them to portrait, wraps the context for Calligraphy
 * fonts, exposes the activity as mContext, offers a back handler for layout click attributes, and
 * lazily builds the Google Analytics tracker that sendScreenNameToAnalytics uses.
 */
package com.syrivan.skitudelibrary.Welcome;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomesBaseActivity extends AppCompatActivity {

    //    TRACKERS
    private Tracker mTracker = null;

    public Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy applies its font substitution to views inflated through this wrapped
        // context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Takes a View parameter so a layout can name it in an onClick attribute.
     */
    public void backClick(View v) {
        onBackPressed();
    }


    public void changeStatusBarColor(int color) {
    }

    //    TRACKERS________________________________________________________________________________________
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(SharedPreferencesHelper.getInstance(this).getString("id_google_analytics", ""));
            mTracker.enableExceptionReporting(true);
            mTracker.enableAutoActivityTracking(false);
        }
        return mTracker;
    }

    protected void sendScreenNameToAnalytics(String screenName) {
        Tracker mAppTracker = getTracker();
        mAppTracker.setScreenName(screenName);
        String actual_resort = SharedPreferencesHelper.getInstance(mContext).getString("nameResort", "-");
        String lang = Utils.getLang(this);
        // Custom dimension 1 carries the stored resort name, defaulting to "-", and dimension 2
        // carries the app language.
        mAppTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, actual_resort).setCustomDimension(2, lang).build());
    }

}
