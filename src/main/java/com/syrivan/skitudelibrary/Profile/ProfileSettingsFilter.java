/*
 * Top-level profile settings screen built from the profile_settings_filter preference XML. Three
 * entries open the user-data, privacy and app settings fragments in main_container, each pushed on
 * the back stack. The logout entry asks for confirmation before calling logoutUser on the host
 * activity, which onAttach requires to implement OnLogoutCallback. Besides styling its list, it
 * offers back-stack helpers and customOnBackPressed, a two-press exit check the host can call from
 * its own back handling.
 */
package com.syrivan.skitudelibrary.Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Profile.Privacy.ProfileSettingsPrivacy;
import com.syrivan.skitudelibrary.Profile.UserData.ProfileSettingsUserData;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Settings.Settings;
import com.syrivan.skitudelibrary.Utils.Utils;

public class ProfileSettingsFilter extends PreferenceFragment {

    private long lastBackPressTime = 0;

    ProfileSettingsFilter.OnLogoutCallback logoutCallback;
    /**
     * Implemented by the host activity to log the user out
     */
    public interface OnLogoutCallback {
        void logoutUser();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnLogoutCallback, otherwise attaching fails with a
        // ClassCastException; this guarantees logoutCallback is set before the logout dialog can
        // use it.
        try {
            logoutCallback = (ProfileSettingsFilter.OnLogoutCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileHelper.setupVolley(getActivity());
        addPreferencesFromResource(R.xml.profile_settings_filter);

        // Each key looked up here must exist in profile_settings_filter, because the result is
        // used without a null check.
        Preference bt_settings_features = (Preference)findPreference("pref_key_profile_settings_features");
        bt_settings_features.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                ProfileSettingsUserData details = new ProfileSettingsUserData();
                FragmentManager f = getActivity().getFragmentManager();
                // Replacing the main_container content and adding the transaction to the back
                // stack lets a back press, through customOnBackPressed or popBackStack, return to
                // this screen; the privacy and app config entries do the same with their own
                // fragment and tag.
                FragmentTransaction t = f.beginTransaction();
                t.replace(R.id.main_container, details, "fragmentProfileSettingsUserData");
                t.addToBackStack(null);
                t.commit();
                return true;
            }

        });

        final Preference bt_settings_privacy = (Preference)findPreference("pref_key_profile_settings_privacy");
        bt_settings_privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                ProfileSettingsPrivacy details = new ProfileSettingsPrivacy();
                FragmentManager f = getActivity().getFragmentManager();
                FragmentTransaction t = f.beginTransaction();
                t.replace(R.id.main_container, details, "fragmentProfileSettingsPrivacy");
                t.addToBackStack(null);
                t.commit();
                return true;
            }
        });

        final Preference bt_settings_config = (Preference)findPreference("pref_key_profile_settings_app_config");
        bt_settings_config.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Settings settings = new Settings();
                FragmentManager f = getFragmentManager();
                FragmentTransaction t = f.beginTransaction();
                t.replace(R.id.main_container, settings,"fragmentSettings");
                t.addToBackStack(null);
                t.commit();
                return true;
            }
        });

        final Preference bt_logout = (Preference) findPreference("logout");
        bt_logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                showLogoutDialog();

                return true;
            }
        });





    }

    @Override
    public void onResume(){
        super.onResume();
        View view = getView();
        if (view != null)
        {
            // The list exists only once the view is created, so it is styled here: no padding, no
            // dividers and a fixed background colour.
            ListView listView = (ListView)view.findViewById(android.R.id.list);
            listView.setPadding(0, 0, 0, 0);
            listView.setDivider(null);
            listView.setBackgroundColor(Color.parseColor("#e4e9ea"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is set to white, while the list gets its own colour in onResume; the
        // activity title and font are also reapplied each time the view is created.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        //White background
        v.setBackgroundColor(Color.WHITE);
        getActivity().setTitle(R.string.LAB_CONFIG);
        Utils.setFontToView(getActivity(), v, "fonts/OpenSans-Regular.ttf");
        return v;
    }

    public void clearBackStack() {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        // Popping inclusively up to the first entry's id empties the whole back stack; with no
        // entries nothing is popped.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Pops only the top entry, asynchronously, as FragmentManager.popBackStack does.
     */
    public void popBackStack() {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        fragmentManager.popBackStack();
    }

    /**
     * Returns true when the back press was handled here and false to let the caller go on. With an
     * empty back stack, the first press shows the exit toast and records the time, and a second
     * press within 4000 ms returns false. For example, toast at 10000 ms, press at 12000: 10000 is
     * not below 8000, so it returns false; press at 15000: 10000 is below 11000, so it is handled
     * again. With entries on the stack, a press outside that window pops one and returns true
     * without updating the time.
     */
    public boolean customOnBackPressed() {
        Toast exitApp = Toast.makeText(getActivity(), R.string.toastExit,
                Toast.LENGTH_SHORT);

        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            FragmentManager f = getActivity().getFragmentManager();

            if(f.getBackStackEntryCount()==0){
                exitApp.show();
                lastBackPressTime = System.currentTimeMillis();

            } else{
                if (exitApp != null){
                    exitApp.cancel();
                }
                f.popBackStack();
            }
            return true;

        } else {
            if (exitApp != null){
                exitApp.cancel();
            }
            return false;
        }
    }

    protected void showLogoutDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set a title for alert dialog
        builder.setTitle(R.string.Q_logout);
        // Not cancelable, so the dialog closes only through Yes, which calls the host's
        // logoutUser, or No.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.LAB_YES,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logoutCallback.logoutUser();
                    }
                });
        builder.setNegativeButton(R.string.LAB_NO,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

}
