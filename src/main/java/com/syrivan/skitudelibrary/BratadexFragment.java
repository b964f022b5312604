/*
 * Base fragment that the app's screens extend, giving them shared setup and helpers. onCreate
 * caches the host activity, its application context, resources, fragment manager and support
 * action bar, so the host must be an AppCompatActivity and the helpers only work after onCreate
 * has run. Alert dialogs and toasts are throttled by message text through a map held in
 * Globalvariables, which every fragment shares. Other helpers cover back-stack handling with a
 * press-twice-to-exit rule, location settings prompts, analytics hits, navigation and Custom Tabs,
 * while onResume picks the screen orientation and onStart/onStop track whether the fragment is
 * started.
 */
package com.syrivan.skitudelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.DetachableResultReceiver;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

@SuppressWarnings("FieldCanBeLocal")
public class BratadexFragment extends Fragment {

    /**
     * Minimum gap in milliseconds (40 s) before showBadConnectionAlertToast or
     * showAlertDialog(String, String) may show the same message text again.
     */
    protected final static int LIMIT_NETWORK_SPEED = 40000;

    ActionBar actionBar;
    protected Activity activity;
    protected Context context;
    protected FragmentManager mainFM;
    protected Resources res;
    protected DetachableResultReceiver mReceiver;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet, so
     * the first press always passes the 4000 ms check.
     */
    private long lastBackPressTime = 0;
    /**
     * Both flags are read only inside onCreate, so a subclass must set them before onCreate runs,
     * for example in a field initializer, for the checks to take effect.
     */
    protected boolean checkOutdatedData = false;
    protected boolean checkConnectionQuality = false;
    /**
     * True from onStart until onStop; read through isFragmentActive().
     */
    protected boolean isFragmentActive = false;
    /**
     * Age limit in seconds (one day), compared against the seconds elapsed since
     * Globalvariables.getLastRtdataUpdate().
     */
    protected final static int LIMIT_OUTDATED_DATA = 86400;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setHasOptionsMenu(true);

        activity = getActivity();
        // Application context, used by subclasses for preferences and database lookups; dialogs
        // and toasts are built on activity instead.
        context = activity.getApplicationContext();
        // The cast requires the host to be an AppCompatActivity; the bar may still be null, and
        // onActivityCreated tries the lookup again.
        actionBar = ((AppCompatActivity) activity).getSupportActionBar();

        res = getResources();

        mainFM = activity.getFragmentManager();

        // Runs only on first creation, not on restore. The reset also needs the boolean string
        // resource to read "true" in any case; any other text parses as false.
        if (savedInstanceState == null) {
            if(actionBar != null && Boolean.parseBoolean(res.getString(R.string.should_resest_actionbar_icon))) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }

        if(checkOutdatedData) {
            // A missing Metadata table reports missing data and skips the age check. Otherwise
            // data older than LIMIT_OUTDATED_DATA triggers the outdated alert, for example when
            // the last update was 90000 s ago.
            if(!DataBaseHelperBratadexRTDATA.getInstance(activity).existTableInRTDATA("Metadata")) {
                showAlertDialog(getString(R.string.LAB_ATTENTION), getString(R.string.LAB_DATA_MISSING));
            } else if (System.currentTimeMillis() / 1000 - Globalvariables.getLastRtdataUpdate() >= LIMIT_OUTDATED_DATA) {
                showAlertDialog(getString(R.string.LAB_ATTENTION), getString(R.string.LAB_DATA_OUTDATED));
            }
        }

        if(checkConnectionQuality) {
            if(Globalvariables.getConnectionQuality() == Globalvariables.ConnectionQuality.BAD) {

            }
        }

    }

    /**
     * Shows msg as a long toast unless the same text was shown, as a toast or a dialog, within the
     * last LIMIT_NETWORK_SPEED ms. The timestamp is refreshed only when the toast is actually
     * shown. Example: shown at 0 s, a repeat at 30 s is dropped, and a repeat at 41 s is shown and
     * resets the time to 41 s.
     */
    protected void showBadConnectionAlertToast(String msg) {
        HashMap<String, Long> alertMessageQueue = Globalvariables.getAlertMessageQueue();
        long now = System.currentTimeMillis();
        if(alertMessageQueue.containsKey(msg)) {
            long time = alertMessageQueue.get(msg);
            if(now - time > LIMIT_NETWORK_SPEED) {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                alertMessageQueue.put(msg, now);
            }
        } else {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            alertMessageQueue.put(msg, now);
        }
    }

    /**
     * Uses the same per-text throttle and the same shared map as showBadConnectionAlertToast, so a
     * toast and a dialog with identical text suppress each other for 40 s.
     */
    protected void showAlertDialog(String title, String msg) {
        HashMap<String, Long> alertMessageQueue = Globalvariables.getAlertMessageQueue();
        long now = System.currentTimeMillis();
        if(alertMessageQueue.containsKey(msg)) {
            long time = alertMessageQueue.get(msg);
            if(now - time > LIMIT_NETWORK_SPEED) {
                showDialog(title, msg);
                alertMessageQueue.put(msg, now);
            }
        } else {
            showDialog(title, msg);
            alertMessageQueue.put(msg, now);
        }
    }

    /**
     * The coordinates are joined using Java's double formatting, so 42.5 and 1.53 become
     * "42.5,1.53".
     */
    public void startHowToGet(double mLat, double mLong) {

        String format = mLat + "," + mLong;
        Utils.openGoogleNavigator(activity, format);
    }

    /**
     * The dialog is not cancelable, so the back key and outside taps leave it open; only OK closes
     * it.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onStart(){
        super.onStart();
        isFragmentActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isFragmentActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This local shadows the field and is null-checked because getActivity() returns null when
        // the fragment is not attached.
        Activity activity = getActivity();
        if (activity != null) {
            // These tagged screens may rotate freely; every other screen forces portrait whenever
            // a fragment resumes. The tags are looked up in the activity's manager, so pages
            // nested in a tagged screen's child manager rotate with it.
            FragmentManager fm = activity.getFragmentManager();
            if (fm.findFragmentByTag("fragmentBikeParkPaperMap") != null ||
                    fm.findFragmentByTag("fragmentStaticMapOnline") != null ||
                    fm.findFragmentByTag("fullScreenFragment") != null ||
                    fm.findFragmentByTag("fragmentWebcams") != null ||
                    fm.findFragmentByTag("screenSlidePagerFragment") != null)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Repeats the lookup in case onCreate found no action bar.
        if(actionBar == null && activity != null) {
            actionBar = ((AppCompatActivity)activity).getSupportActionBar();
        }

    }

    /**
     * Popping the first entry inclusively removes it and every entry above it, which leaves the
     * stack empty; on an empty stack nothing happens.
     */
    public void clearBackStack() {

        FragmentManager fm = activity.getFragmentManager();
        if(fm.getBackStackEntryCount() > 0)
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    /**
     * Pops the entry at position and every entry above it. The guard only checks that the stack is
     * not empty, so position must lie between 0 and the entry count minus 1.
     */
    public void clearBackStackAtPosition(int position) {

        FragmentManager fm = activity.getFragmentManager();
        if(fm.getBackStackEntryCount() > 0)
            fm.popBackStack(fm.getBackStackEntryAt(position).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    public void popBackStack() {

        FragmentManager fm = activity.getFragmentManager();
        fm.popBackStack();
    }

    public boolean blockedBackButtonBehavior()
    {
        return true;
    }

    public void onBackPressed(){
    }

    /**
     * Implements press-twice-to-exit. If more than 4000 ms have passed since the last toast press:
     * with an empty back stack it shows the exit toast, records the time and returns true;
     * otherwise it pops one entry and returns true without recording the time. A press within 4000
     * ms of the toast returns false. Example: toast at 10 s, a press at 12 s returns false, a
     * press at 15 s shows the toast again.
     */
    public boolean customOnBackPressed()
    {
        final Toast toast = Toast.makeText(activity, R.string.toastExit, Toast.LENGTH_SHORT);
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {

            FragmentManager fm = activity.getFragmentManager();
            if(fm.getBackStackEntryCount() == 0) {
                toast.show();
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                if(toast != null)
                    toast.cancel();
                fm.popBackStack();
                return true;
            }

        } else {
            if (toast != null)
                toast.cancel();
            return false;
        }
    }

    /**
     * Offers to open the system location settings. Both buttons close the dialog, and it cannot be
     * dismissed any other way.
     */
    protected void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.AlertGPS_NETWORKTitle);
        builder.setMessage(R.string.LAB_LOCATION_REQUEST);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                activity.startActivity(intent);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.LAB_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Same as showLocationDialog but with GPS texts, and the settings screen is started through
     * the fragment rather than the activity.
     */
    protected void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.AlertGPSTitle);
        builder.setMessage(R.string.LAB_ALERT_GPS_ANDROID);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.LAB_OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.LAB_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Sends a screen view with custom dimension 1 set to the stored resort name ("-" if unset) and
     * dimension 2 set to the app language; the host application must be a BratadexApplication.
     */
    protected void sendScreenNameToAnalytics(String screenName) {
        Tracker t = ((BratadexApplication)activity.getApplication()).getTracker();
        t.setScreenName(screenName);
        String resort = SharedPreferencesHelper.getInstance(context).getString("nameResort", "-");
        String lang = Utils.getLang(activity);
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, resort)
                .setCustomDimension(2, lang)
                .build());
    }

    /**
     * Sends the same hit as the one-argument form, plus custom dimension 3 set to extraDimension.
     */
    protected void sendScreenNameToAnalytics(String screenName, String extraDimension) {
        Tracker t = ((BratadexApplication)activity.getApplication()).getTracker();
        t.setScreenName(screenName);
        String resort = SharedPreferencesHelper.getInstance(context).getString("nameResort", "-");
        String lang = Utils.getLang(activity);

        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, resort)
                .setCustomDimension(2, lang);
        screenViewBuilder.setCustomDimension(3, extraDimension);
        t.send(screenViewBuilder.build());
    }

    protected void sendEventToAnalytics(String category, String action, String label) {
        Tracker t = ((BratadexApplication)activity.getApplication()).getTracker();
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * An id of 0 skips the title, the message or that button. With both label ids 0 and
     * isCancelable false, the dialog has no control that closes it.
     */
    public void showAlertDialog(int titleId, int msgId, int idLabOk, int idLabCancel, boolean isCancelable){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if(titleId != 0)
            builder.setTitle(titleId);
        if(msgId != 0)
            builder.setMessage(msgId);
        builder.setCancelable(isCancelable);
        if(idLabOk != 0)
            builder.setPositiveButton(idLabOk, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        if(idLabCancel != 0)
            builder.setNegativeButton(idLabCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * colorStyle goes to setToolbarColor, so it must be a resolved color value, not a resource id.
     */
    public void startChromeTabWebView(String URL, int colorStyle) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(colorStyle);
        builder.setShowTitle(true);

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(URL));
    }

    /**
     * Empty in the base class; what operation means is left to subclasses that override it.
     */
    public void reloadData(int operation) {

    }

    public boolean isFragmentActive() {

        return isFragmentActive;
    }

    public Fragment getFragment() {

        return this;
    }

}
