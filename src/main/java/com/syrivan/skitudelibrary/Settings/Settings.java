/*
 * Builds the settings list in code on top of the R.xml.preferences screen, giving each item a
 * rising order so items show in the order they are added. The unit lists persist to the default
 * SharedPreferences and flag a user change, while the season list writes through
 * SharedPreferencesHelper and restarts through ChangeModeActivity. The geofence switch is watched
 * by a SharedPreferences listener that is registered in onCreate and removed in onDestroy. The
 * legal and app info items open fragments into R.id.main_container on the back stack, and
 * customOnBackPressed pops that stack before it offers to exit.
 */
package com.syrivan.skitudelibrary.Settings;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.syrivan.skitudelibrary.AppInfo;
import com.syrivan.skitudelibrary.BratadexActivity;
import com.syrivan.skitudelibrary.ChangeModeActivity;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.SwitchSettingsItem;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UnitConverter;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.WebviewGeneral;

/**
 * App settings: season mode (only when the app has both seasons), unit system, temperature unit,
 * geofence alerts, the legal texts and the app data screen. The items are added to the base screen
 * R.xml.preferences in code, as the privacy screen does with the same base.
 */
public class Settings extends PreferenceFragment {

    /**
     * Key of the geofence switch in the default SharedPreferences; the switch, its initial checked
     * state and the change listener all use it.
     */
    public static final String GEOFENCING_PREF = "pref_geofencing";

    /**
     * Time in milliseconds of the last exit toast; starting at 0 makes the first back press always
     * pass the 4-second test.
     */
    private long lastBackPressTime = 0;
    private SharedPreferences defaultSharedPrefs;
    /**
     * Kept in a field so onDestroy unregisters the same instance; SharedPreferences holds its
     * listeners weakly, so an anonymous listener with no other reference could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener geofencingListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base screen must be loaded first, or getPreferenceScreen has no root to add the
        // items to.
        addPreferencesFromResource(R.xml.preferences);

        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        PreferenceScreen root = getPreferenceScreen();
        // Each item takes the next value. With check_season on, season is 0, units 1, temperature
        // 2, geofence 3, the two legal items 4 and 5, and app info 6; without it every number
        // drops by one.
        int order = 0;

        final SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext());
        // Apps with one season follow the database season; only those with check_season may switch.
        if (prefs.getBoolean("check_season", false)) {
            // order++ passes the current value, then advances the counter for the next item.
            root.addPreference(createSeasonPreference(prefs, order++));
        }

        // The unit system defaults to the first value, metric, when nothing is stored.
        root.addPreference(createListPreference(SharedPreferencesHelper.PREFERENCE_KEY_REFERENCE_UNIT_SYSTEM,
                SharedPreferencesHelper.PREFERENCE_KEY_REFERENCE_USER_CHANGED, R.string.LAB_SETTINGS_UNIT_SYSTEM,
                new int[]{R.string.LAB_SETTINGS_METRIC, R.string.LAB_SETTINGS_IMPERIAL},
                new String[]{UnitConverter.UNIT_TYPE_METRIC, UnitConverter.UNIT_TYPE_IMPERIAL}, order++));

        root.addPreference(createListPreference(SharedPreferencesHelper.PREFERENCE_KEY_TEMPERATURE_UNIT_SYSTEM,
                SharedPreferencesHelper.PREFERENCE_KEY_TEMPERATURE_USER_CHANGED, R.string.LAB_SETTINGS_TEMPERATURE,
                new int[]{R.string.LAB_SETTINGS_CELSIUS, R.string.LAB_SETTINGS_FAHRENHEIT},
                new String[]{UnitConverter.UNIT_TYPE_CELSIUS, UnitConverter.UNIT_TYPE_FAHRENHEIT}, order++));

        SwitchSettingsItem geofencing = new SwitchSettingsItem(getActivity(), true, true, GEOFENCING_PREF);
        geofencing.setKey(GEOFENCING_PREF);
        geofencing.setTitle(R.string.LAB_SETTINGS_GEOFENCING);
        geofencing.setSummary(R.string.LAB_SETTINGS_GEOFENCING_SUMMARY);
        // The switch starts from the stored value, and is off when the key was never written.
        geofencing.setChecked(defaultSharedPrefs.getBoolean(GEOFENCING_PREF, false));
        geofencing.setOrder(order++);
        root.addPreference(geofencing);

        // The switch writes the preference itself; alerts are registered or removed on the change.
        geofencingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                Activity activity = getActivity();
                // instanceof is also false when the fragment is detached and getActivity returns
                // null, so a change in that state does nothing here.
                if (GEOFENCING_PREF.equals(key) && activity instanceof BratadexActivity) {
                    if (sharedPreferences.getBoolean(GEOFENCING_PREF, false)) {
                        ((BratadexActivity) activity).addGeofences();
                    } else {
                        ((BratadexActivity) activity).removeGeofences();
                    }
                }
            }
        };
        // Registered only after the switch exists; changes to any key reach the listener, which
        // filters on GEOFENCING_PREF.
        defaultSharedPrefs.registerOnSharedPreferenceChangeListener(geofencingListener);

        // order++ runs even when the URL is empty and no item is added, which leaves a gap in the
        // numbers; only the relative order matters.
        addLegalPreference(root, prefs.getString("usageConditionsAppURL", ""), R.string.LAB_SETTINGS_ITEM_LEGAL_APP, order++);
        addLegalPreference(root, prefs.getString("usageConditionsBratadexURL", ""), R.string.LAB_SETTINGS_ITEM_LEGAL_BRATADEX, order++);

        Preference appInfo = new Preference(getActivity());
        appInfo.setKey("pref_key_app_info");
        appInfo.setTitle(R.string.LAB_INFO_APP);
        appInfo.setLayoutResource(R.layout.profile_settings_item);
        // Last item, so order is not advanced.
        appInfo.setOrder(order);
        appInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Replaces the settings in main_container; the back stack entry lets
                // customOnBackPressed return here.
                openFragment(new AppInfo(), "fragmentAppInfo");
                return true;
            }
        });
        root.addPreference(appInfo);
    }

    /**
     * The season lives in the private "seasonMode" preference, so this item is not persisted by
     * the framework. A change restarts the app through ChangeModeActivity to apply the new theme.
     */
    private Preference createSeasonPreference(final SharedPreferencesHelper prefs, int order) {
        // An unset season counts as winter.
        final String current = prefs.getString("seasonMode", "winter");
        final String[] values = {"winter", "summer"};
        final String[] entries = {getString(R.string.LAB_SETTINGS_SEASON_WINTER), getString(R.string.LAB_SETTINGS_SEASON_SUMMER)};

        ListPreference season = new ListPreference(getActivity());
        season.setKey(SharedPreferencesHelper.PREFERENCE_KEY_SEASON_MODE);
        // Not persisted, so the framework writes nothing under the key; the change listener stores
        // seasonMode itself.
        season.setPersistent(false);
        season.setTitle(R.string.LAB_SETTINGS_SEASON_MODE);
        season.setDialogTitle(R.string.LAB_SETTINGS_SEASON_MODE);
        season.setEntries(entries);
        season.setEntryValues(values);
        season.setValue(current);
        // Any value other than summer shows the winter label.
        season.setSummary(current.equals("summer") ? entries[1] : entries[0]);
        season.setOrder(order);
        season.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String mode = String.valueOf(newValue);
                // Picking the current season again does nothing. A new season is stored before
                // ChangeModeActivity starts, and this activity is finished so no screen with the
                // old theme stays behind.
                if (!mode.equals(prefs.getString("seasonMode", "winter"))) {
                    prefs.putString("seasonMode", mode);
                    Activity activity = getActivity();
                    Intent intent = new Intent(activity, ChangeModeActivity.class);
                    startActivity(intent);
                    activity.finish();
                }
                // Returning true lets the ListPreference take the new value in both cases.
                return true;
            }
        });
        return season;
    }

    /**
     * A unit list stored in the default preferences under key. Choosing a value also sets
     * changedKey, so the app database no longer overrides the user's choice.
     */
    private Preference createListPreference(String key, final String changedKey, int titleId, int[] entryIds,
                                            final String[] values, int order) {
        // entryIds and values are parallel arrays of equal length; values must not be empty,
        // because values[0] is the default.
        final String[] entries = new String[entryIds.length];
        for (int i = 0; i < entryIds.length; i++) {
            entries[i] = getString(entryIds[i]);
        }
        final ListPreference list = new ListPreference(getActivity());
        list.setKey(key);
        list.setTitle(titleId);
        list.setDialogTitle(titleId);
        list.setEntries(entries);
        list.setEntryValues(values);
        list.setDefaultValue(values[0]);
        list.setOrder(order);
        // Reads the stored value directly, falling back to the first value.
        String current = defaultSharedPrefs.getString(key, values[0]);
        list.setValue(current);
        // findIndexOfValue gives -1 for a stored value that is not in values. Math.max turns that
        // into 0, so an unknown value such as "x" shows the first label.
        list.setSummary(entries[Math.max(0, list.findIndexOfValue(current))]);
        list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A new value that is not in the list leaves the old summary in place.
                int index = list.findIndexOfValue(String.valueOf(newValue));
                if (index >= 0) {
                    list.setSummary(entries[index]);
                }
                // Marks the choice as the user's even when the same value is picked again;
                // returning true lets the framework save newValue under key.
                defaultSharedPrefs.edit().putBoolean(changedKey, true).apply();
                return true;
            }
        });
        return list;
    }

    /**
     * The stored URLs carry a "%s" for the language. No URL, no item.
     */
    private void addLegalPreference(PreferenceScreen root, String urlFormat, final int titleId, int order) {
        // With no URL, including an empty stored string, no item is added.
        if (urlFormat == null || urlFormat.isEmpty()) {
            return;
        }
        // Only a format with %s goes through String.format; for example, "legal_%s" with the
        // language "en" becomes "legal_en". A plain URL is used as it is.
        final String url = urlFormat.contains("%s") ? String.format(urlFormat, Utils.getLang(getActivity())) : urlFormat;
        Preference legal = new Preference(getActivity());
        legal.setTitle(titleId);
        legal.setLayoutResource(R.layout.profile_settings_item);
        legal.setOrder(order);
        legal.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When offline, the click is consumed with a toast and no screen opens.
                if (!Utils.isInternetActive(getActivity())) {
                    Toast.makeText(getActivity(), R.string.GUA_INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                    return true;
                }
                Bundle args = new Bundle();
                args.putString("url", url);
                args.putString("title", getString(titleId));
                args.putBoolean("openInApp", true);
                WebviewGeneral webviewGeneral = new WebviewGeneral();
                webviewGeneral.setArguments(args);
                openFragment(webviewGeneral, "fragmentWebviewLegal");
                return true;
            }
        });
        root.addPreference(legal);
    }

    private void openFragment(android.app.Fragment fragment, String tag) {
        // Uses the activity's fragment manager, so the fragment replaces the whole main_container
        // content and a back press pops it.
        FragmentTransaction t = getActivity().getFragmentManager().beginTransaction();
        t.replace(R.id.main_container, fragment, tag);
        t.addToBackStack(null);
        t.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Background, title and font are set each time the view is created, so coming back from a
        // replaced fragment restores the title.
        v.setBackgroundColor(Color.WHITE);
        getActivity().setTitle(R.string.LAB_APP_SETTINGS);
        Utils.setFontToView(getActivity(), v, "fonts/OpenSans-Regular.ttf");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // android.R.id.list is the ListView that PreferenceFragment creates; the styling runs
            // on each resume, once the view exists.
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            listView.setPadding(0, 0, 0, 0);
            listView.setDivider(null);
            listView.setBackgroundColor(Color.parseColor("#e4e9ea"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        defaultSharedPrefs.unregisterOnSharedPreferenceChangeListener(geofencingListener);
    }

    /**
     * Same as the profile settings screen: pops a screen when there is one, otherwise a second
     * press within 4 seconds lets the host exit.
     */
    public boolean customOnBackPressed() {
        Toast exitApp = Toast.makeText(getActivity(), R.string.toastExit, Toast.LENGTH_SHORT);
        // True when more than 4000 ms have passed since the last toast. For a toast at 10000, a
        // press at 12000 gives 10000 < 8000, which is false, so the method returns false; a press
        // at 15000 gives 10000 < 11000, which is true, and the toast shows again.
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            FragmentManager f = getActivity().getFragmentManager();
            // Only the exit toast records the time; popping a screen leaves it unchanged, so a pop
            // never arms the exit.
            if (f.getBackStackEntryCount() == 0) {
                exitApp.show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                f.popBackStack();
            }
            // true means the press was handled here.
            return true;
        } else {
            exitApp.cancel();
            // false hands the press to the host.
            return false;
        }
    }
}
