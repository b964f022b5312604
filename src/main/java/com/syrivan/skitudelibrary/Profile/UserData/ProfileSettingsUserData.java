/*
 * Shows and edits four personal-data preferences and keeps them in step with the server copy of
 * the profile. onCreate builds the screen, fills each row's summary from the default preferences
 * and registers a listener. The listener stamps the profile as unsent and modified whenever one of
 * the four keys changes, then refreshes that row. Only after registering does onCreate ask
 * ProfileHelper for the server copy. onStop uploads only while the unsent flag is down, and the
 * listener stays registered from onCreate until onDestroy, so a write to those keys from anywhere
 * in that span flags the profile.
 */
package com.syrivan.skitudelibrary.Profile.UserData;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;

/**
 * The user's personal data: name, surname, gender and birthday, kept in the default preferences.
 * Like the privacy screen, it asks the server for the profile when it opens, every change marks the
 * profile as unsent and onStop pushes what is marked unsent to the server through ProfileHelper.
 */
public class ProfileSettingsUserData extends PreferenceFragment {

    /**
     * These keys both fill the row summaries and decide which preference changes flag the profile;
     * a key with no matching row is skipped by updateSummary but still flags changes.
     */
    private static final String[] USER_DATA_KEYS = {ProfileHelper.USER_NAME_PREF, ProfileHelper.USER_SURNAME_PREF,
            ProfileHelper.GENDER_PREF, ProfileHelper.USER_BIRTHDAY_PREF};

    /**
     * Assigned in onCreate and used again in the listener, onStop and onDestroy, so every later
     * callback relies on onCreate having run.
     */
    private SharedPreferences defaultSharedPrefs;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * Read once in onCreate; the same value goes to both getExtraInfo and updateExtraInfo, and it
     * is "" when no username is stored.
     */
    private String username = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProfileHelper.setupVolley(getActivity());
        addPreferencesFromResource(R.xml.profile_settings_user_data);

        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        username = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("username", "");

        // Summaries are filled once here from the stored values; after this only the changed row
        // is refreshed, from the listener.
        for (String key : USER_DATA_KEYS) {
            updateSummary(key);
        }

        // Kept in a field so that the same instance is the one unregistered in onDestroy and stays
        // reachable while registered.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (isUserDataKey(key)) {
                    // Same bookkeeping as the privacy screen: not sent yet, changed now.
                    SharedPreferences.Editor edit = defaultSharedPrefs.edit();
                    edit.putBoolean(ProfileHelper.SENT_PREF, false);
                    // Seconds, not milliseconds: 1,700,000,000,123 ms is stored as 1,700,000,000.
                    edit.putLong(ProfileHelper.MODIFIED_PREF, System.currentTimeMillis() / 1000);
                    edit.apply();
                    updateSummary(key);
                }
            }
        };
        defaultSharedPrefs.registerOnSharedPreferenceChangeListener(listener);
        // Runs after the listener is registered, so any of the four keys written during the fetch
        // passes through the listener as well.
        ProfileHelper.getExtraInfo(username, defaultSharedPrefs, getActivity());
    }

    private boolean isUserDataKey(String key) {
        for (String userKey : USER_DATA_KEYS) {
            if (userKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each row shows its stored value; an empty value leaves the row without summary.
     */
    private void updateSummary(String key) {
        Preference preference = findPreference(key);
        String value = defaultSharedPrefs.getString(key, "");
        // When the stored value is empty nothing is set, so a row keeps whatever summary it
        // already had.
        if (preference != null && value != null && !value.isEmpty()) {
            preference.setSummary(value);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        getActivity().setTitle(R.string.LAB_SETTINGS_USER_DATA);
        Utils.setFontToView(getActivity(), view, "fonts/OpenSans-Regular.ttf");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        View v = getView();
        if (v != null) {
            // android.R.id.list is the ListView that PreferenceFragment builds; getView is null
            // before the view exists, hence the check.
            ListView lv = (ListView) v.findViewById(android.R.id.list);
            lv.setPadding(0, 0, 0, 0);
            lv.setDivider(null);
            lv.setBackgroundColor(Color.parseColor("#e4e9ea"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A missing flag defaults to true and counts as already sent, so nothing is uploaded until
        // the listener has written false.
        if (!defaultSharedPrefs.getBoolean(ProfileHelper.SENT_PREF, true)) {
            ProfileHelper.updateExtraInfo(username, defaultSharedPrefs, getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the preferences would keep calling
        // into a destroyed fragment.
        defaultSharedPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Back is left to the host, which pops this screen.
     */
    public boolean customOnBackPressed() {
        return false;
    }
}
