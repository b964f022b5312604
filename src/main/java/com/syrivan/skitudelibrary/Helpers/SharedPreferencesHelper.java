/*
 * Keeps one shared instance that wraps two preference stores. The first is a private file named
 * "preferences", which the generic put, get and remove methods read and write. The second is the
 * app's default preferences, which the unit-system getters read. Every write goes through a fresh
 * editor and commit(), so it finishes on the calling thread before the method returns.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helper class that manages the app preferences
 */
public class SharedPreferencesHelper {

    public static final String PREFERENCE_CATEGORY_UNIT_SYSTEM = "preference_category_unit_system";
    public static final String PREFERENCE_KEY_REFERENCE_UNIT_SYSTEM = "preference_key_reference_unit_system";
    public static final String PREFERENCE_KEY_REFERENCE_USER_CHANGED = "preference_key_reference_user_changed";
    public static final String PREFERENCE_KEY_TEMPERATURE_UNIT_SYSTEM = "preference_key_temperature_unit_system";
    public static final String PREFERENCE_KEY_TEMPERATURE_USER_CHANGED = "preference_key_temperature_user_changed";

    /**
     * Private "preferences" file; the only store that getEditor and the typed put/get/remove
     * helpers touch.
     */
    private SharedPreferences SP;
    /**
     * Default preference store, separate from SP; read by the unit and temperature getters.
     */
    public SharedPreferences defaultSharedPrefs;
    private static SharedPreferencesHelper instance;

    public static final String PREFERENCE_KEY_SEASON_MODE = "preference_key_seasonMode";

    private SharedPreferencesHelper(Context context) {
        this.SP = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        this.defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the Context passed on the first call opens the stores; later calls return that instance
     * whatever Context they pass.
     */
    public static SharedPreferencesHelper getInstance(Context context) {

        if (instance == null) {
            synchronized (SharedPreferencesHelper.class) {
                // Checked again under the lock so two threads that both saw null build only one
                // instance.
                if (instance == null)
                    instance = new SharedPreferencesHelper(context);
            }
        }
        return instance;
    }

    public SharedPreferences getSP() {
        return SP;
    }

    public SharedPreferences getDefaultSharedPrefs() {
        return defaultSharedPrefs;
    }

    /**
     * Each call returns a new editor; its changes land only after commit or apply.
     */
    public SharedPreferences.Editor getEditor() {
        return this.SP.edit();
    }

    public void putString(String key, String value) {
        // The boolean from commit is dropped, so a failed write is not reported to the caller.
        this.getEditor().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return this.SP.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        this.getEditor().putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return this.SP.getInt(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        this.getEditor().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.SP.getBoolean(key, defaultValue);
    }

    public void putLong(String key, long value) {
        this.getEditor().putLong(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return this.SP.getLong(key, defaultValue);
    }

    /**
     * Removing a key that is not stored still commits, with nothing changed.
     */
    public void remove(String key) {
        this.getEditor().remove(key).commit();
    }

    public String getPreferenceReferenceUnitSystem() {
        // Returns "metric" when the key was never stored in the default preferences.
        return defaultSharedPrefs.getString(PREFERENCE_KEY_REFERENCE_UNIT_SYSTEM, "metric");
    }

    public String getPreferenceTemperature() {
        return defaultSharedPrefs.getString(PREFERENCE_KEY_TEMPERATURE_UNIT_SYSTEM, "celsius");
    }

}
