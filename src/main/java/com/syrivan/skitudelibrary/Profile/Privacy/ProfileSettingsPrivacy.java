/*
 * Builds the privacy and newsletter settings screen from switches backed by the default shared
 * preferences and keeps the server in step with them. onCreate migrates the older string-valued
 * privacy choices to booleans once, adds seven switches and a link row in fixed order, registers a
 * change listener and asks ProfileHelper for the server-held extra info. The listener marks each
 * change to other keys as unsent with a timestamp. When the private-profile switch turns on, it
 * also forces media and activities private and location sharing off. onStop pushes unsent changes,
 * and onDestroy removes the listener.
 */
package com.syrivan.skitudelibrary.Profile.Privacy;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Profile.SwitchSettingsItem;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;

public class ProfileSettingsPrivacy extends PreferenceFragment {

    private String[] privacyArray;
    private SharedPreferences defaultSharedPrefs;

    private Resources resources;
    private String packageName;

    /**
     * Kept as fields so the listener can flip the photos, activity and position switches when the
     * profile turns private; the private-profile switch itself is only a local in onCreate.
     */
    SwitchSettingsItem switchPrivateActivity;
    SwitchSettingsItem switchPrivatePhotos;
    SwitchSettingsItem switchSharePosition;
    SwitchSettingsItem switchBratadexNewsletter;
    SwitchSettingsItem switchChallengeInfo;
    SwitchSettingsItem switchActivityInfo;

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; a listener
     * held nowhere else could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * Read once in onCreate and reused by onStop; an empty string when no user is stored.
     */
    private String username = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProfileHelper.setupVolley(getActivity());

        resources = getResources();
        packageName = getActivity().getPackageName();

        privacyArray = resources.getStringArray(R.array.privacy);

        // The XML screen is inflated first, and the items added below go into its root.
        addPreferencesFromResource(R.xml.preferences);

        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        PreferenceScreen root = getPreferenceScreen();

        //Set the switch pref: Private profile.
        //This is the first switch of the settings' screen.
        SwitchSettingsItem switchPrivateProfile = new SwitchSettingsItem(getActivity(), true, true, ProfileHelper.PRIVATE_PROFILE);
        switchPrivateProfile.setKey(ProfileHelper.PRIVATE_PROFILE);
        switchPrivateProfile.setTitle(this.getString(R.string.LAB_USER_PRIVATE_PROFILE));
        switchPrivateProfile.setSummary(this.getString(R.string.LAB_USER_PRIVATE_PROFILE_DESCRIPTION));
        switchPrivateProfile.setChecked(true);
        switchPrivateProfile.setDefaultValue(true);
        // Order values 0 to 7 across these items fix their on-screen sequence.
        switchPrivateProfile.setOrder(0);
        root.addPreference(switchPrivateProfile);

        //Migrate from the multiselect to the switches:
        String oldMediaPref = defaultSharedPrefs.getString(ProfileHelper.PRIVACY_MEDIA_PREF, "3");
        SharedPreferences.Editor edit = defaultSharedPrefs.edit();
        // privacy_restored makes this migration run once. It is set even when neither old key
        // existed, so later runs never overwrite the switch choices.
        if(!defaultSharedPrefs.getBoolean("privacy_restored", false)) {
            if (oldMediaPref.equals("0") || oldMediaPref.equals("1")) {
                //If only the owner or friends can watch the media, make it private.
                edit.putBoolean(ProfileHelper.PRIVACITY_MEDIA_PREF, true);
                edit.commit();
            } else if (oldMediaPref.equals("2")) {
                //If the public can watch the media, make it public.
                edit.putBoolean(ProfileHelper.PRIVACITY_MEDIA_PREF, false);
                edit.commit();
            }
            // Example: old media 2 and old tracks 0 end as media false and activities true.
            String oldActivityPref = defaultSharedPrefs.getString(ProfileHelper.PRIVACY_TRACKS_PREF, "3");

            if (oldActivityPref.equals("0") || oldActivityPref.equals("1")) {
                //If only the owner or friends can watch the activities, make it private.
                edit.putBoolean(ProfileHelper.PRIVACITY_ACTIVITIES_PREF, true);
                edit.commit();
            } else if (oldActivityPref.equals("2")) {
                //If the public can watch the activity, make it public.
                edit.putBoolean(ProfileHelper.PRIVACITY_ACTIVITIES_PREF, false);
                edit.commit();
            }

            // Each earlier commit also flushed what the editor held so far; this final commit
            // stores the run-once flag.
            edit.putBoolean("privacy_restored", true);
            edit.commit();
        }
        //Set the switch pref: Private activity.
        switchPrivateActivity = new SwitchSettingsItem(getActivity(), true, true, ProfileHelper.PRIVACITY_ACTIVITIES_PREF);
        switchPrivateActivity.setKey(ProfileHelper.PRIVACITY_ACTIVITIES_PREF);
        switchPrivateActivity.setTitle(this.getString(R.string.LAB_PRIVACY_TRACKS));
        switchPrivateActivity.setSummary(this.getString(R.string.LAB_PRIVACITY_ACTIVITIES));
        switchPrivateActivity.setChecked(true);
        switchPrivateActivity.setDefaultValue(true);
        switchPrivateActivity.setOrder(1);
        root.addPreference(switchPrivateActivity);

        //Set the switch pref: Private photos:
        switchPrivatePhotos = new SwitchSettingsItem(getActivity(), true, true, ProfileHelper.PRIVACITY_MEDIA_PREF);

        switchPrivatePhotos.setKey(ProfileHelper.PRIVACITY_MEDIA_PREF);
        switchPrivatePhotos.setTitle(this.getString(R.string.LAB_USER_PRIVATE_PHOTOS));
        switchPrivatePhotos.setSummary(this.getString(R.string.LAB_PRIVACITY_MEDIA));
        switchPrivatePhotos.setChecked(true);
        switchPrivatePhotos.setDefaultValue(true);
        switchPrivatePhotos.setOrder(2);
        root.addPreference(switchPrivatePhotos);

        //Set the switch pref: Location
        switchSharePosition = new SwitchSettingsItem(getActivity(), true, true, ProfileHelper.SHARE_POSITION_PREF);
        switchSharePosition.setKey(ProfileHelper.SHARE_POSITION_PREF);
        switchSharePosition.setTitle(this.getString(R.string.LAB_USER_PRIVATE_LOCATION));
        switchSharePosition.setSummary(this.getString(R.string.LAB_USER_PRIVATE_LOCATION_DESCRIPTION));
        switchSharePosition.setChecked(true);
        switchSharePosition.setDefaultValue(true);
        switchSharePosition.setOrder(3);
        root.addPreference(switchSharePosition);

        switchBratadexNewsletter = new SwitchSettingsItem(getActivity(), true, true, ProfileHelper.BRATADEX_NEWSLETTER_PREF);
        switchBratadexNewsletter.setKey(ProfileHelper.BRATADEX_NEWSLETTER_PREF);
        switchBratadexNewsletter.setTitle(this.getString(R.string.LAB_USER_BRATADEX_NEWSLETTER_TITLE));
        switchBratadexNewsletter.setSummary(this.getString(R.string.LAB_USER_BRATADEX_NEWSLETTER_SUMMARY));
        switchBratadexNewsletter.setChecked(true);
        switchBratadexNewsletter.setDefaultValue(true);
        switchBratadexNewsletter.setOrder(4);
        root.addPreference(switchBratadexNewsletter);

        switchChallengeInfo = new SwitchSettingsItem(getActivity(), true, true, ProfileHelper.CHALLENGES_NEWSLETTER_PREF);
        switchChallengeInfo.setKey(ProfileHelper.CHALLENGES_NEWSLETTER_PREF);
        switchChallengeInfo.setTitle(this.getString(R.string.LAB_USER_CHALLENGE_NEWSLETTER_TITLE));
        switchChallengeInfo.setSummary(this.getString(R.string.LAB_USER_CHALLENGE_NEWSLETTER_SUMMARY));
        switchChallengeInfo.setChecked(true);
        switchChallengeInfo.setDefaultValue(true);
        switchChallengeInfo.setOrder(5);
        root.addPreference(switchChallengeInfo);

        switchActivityInfo = new SwitchSettingsItem(getActivity(), true, false, ProfileHelper.ACTIVITY_NEWSLETTER_PREF);
        switchActivityInfo.setKey(ProfileHelper.ACTIVITY_NEWSLETTER_PREF);
        switchActivityInfo.setTitle(this.getString(R.string.LAB_USER_PRIVATE_ACTIVITY));
        switchActivityInfo.setSummary(this.getString(R.string.LAB_USER_ACTIVITY_NEWSLETTER_SUMMARY));
        switchActivityInfo.setChecked(true);
        switchActivityInfo.setDefaultValue(true);
        switchActivityInfo.setOrder(6);
        root.addPreference(switchActivityInfo);

        //Set the backend settings button:
        Preference pref = new Preference(getActivity());
        pref.setKey("pref_backendsettings");
        pref.setTitle(getString(R.string.LAB_SETTINGS_BACKEND_LINK));
        pref.setSummary(getString(R.string.LAB_SETTINGS_BACKEND));
        pref.setLayoutResource(R.layout.profile_privacity_backend_settings);
        pref.setOrder(7);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returns false, so the click is not reported as handled after the external page
                // opens.
                Utils.startChromeActivity("https://www.slopeapp.example/usersettings", getActivity());
                return false;
            }
        });

        root.addPreference(pref);

        // An empty username is passed as-is to getExtraInfo and updateExtraInfo when none is
        // stored.
        username = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).getString("username","");

        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Skips the two bookkeeping keys that this listener writes itself. Without this
                // check, storing SENT_PREF and a fresh MODIFIED_PREF on each call would fire the
                // listener again without end.
                if(!key.equals(ProfileHelper.SENT_PREF) && !key.equals(ProfileHelper.MODIFIED_PREF)) {

                    //Each switch follows its preference, also when the server's reply writes it.
                    Preference changed = findPreference(key);
                    // Keys with no switch on this screen, such as the old string privacy keys or
                    // ACTIVITY_PREFER_PREF, skip this step but are still marked unsent below.
                    if (changed instanceof SwitchSettingsItem) ((SwitchSettingsItem) changed).setChecked(prefs.getBoolean(key, false));

                    SharedPreferences.Editor edit = defaultSharedPrefs.edit();

                    //Mark changes have not beed sent to the server.
                    edit.putBoolean(ProfileHelper.SENT_PREF, false);

                    //Mark the time since the last change.
                    long lastUpdatedSeconds = System.currentTimeMillis() / 1000;
                    edit.putLong(ProfileHelper.MODIFIED_PREF, lastUpdatedSeconds);

                    //If the user marks the profile as private, force the rest of OPTIONS to update too.
                    if (key.equals(ProfileHelper.PRIVATE_PROFILE)) {
                        // Reads the saved value, so turning private off changes nothing else and
                        // the other switches keep their states.
                        boolean isPrivateProfile = defaultSharedPrefs.getBoolean(ProfileHelper.PRIVATE_PROFILE, false);
                        if (isPrivateProfile) {
                            //Set the media, the activities and the location options as private too.
                            //We still have to sync the data with the backend -> The data must be saved on the preferences.
                            edit.putBoolean(ProfileHelper.PRIVACITY_MEDIA_PREF, true);
                            edit.putBoolean(ProfileHelper.PRIVACITY_ACTIVITIES_PREF, true);
                            edit.putBoolean(ProfileHelper.SHARE_POSITION_PREF, false);

                            switchPrivatePhotos.setChecked(true);
                            switchPrivateActivity.setChecked(true);
                            switchSharePosition.setChecked(false);

                            //Finally, warn the user that his decision has consequences:
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.LAB_SETTINGS_PRIVATE_PROFILE_TITLE))
                                    .setMessage(getString(R.string.LAB_SETTINGS_PRIVATE_PROFILE_MESSAGE))
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.LAB_MODAL_TRACKS_PRIVACITY_ACTION_CANCEL), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                    // apply updates memory at once and writes to disk later, so onStop's read of
                    // SENT_PREF already sees false.
                    edit.apply();

                }
            }

        };


        // The listener is registered here and unregistered in onDestroy.
        defaultSharedPrefs.registerOnSharedPreferenceChangeListener(listener);
        //Get other info (newsletter settings) from the server:
        ProfileHelper.getExtraInfo(username, defaultSharedPrefs, getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();

        // now get the ListView and modify its padding and the scrollbar padding
        View v = getView();
        // getView is null before the view exists, so the styling is skipped then; the lookup uses
        // the standard list id that PreferenceFragment's layout provides.
        if (v != null) {
            ListView lv = (ListView) v
                    .findViewById(android.R.id.list);
            lv.setPadding(0, 0, 0, 0);
            lv.setDivider(null);
            lv.setBackgroundColor(Color.parseColor("#e4e9ea"));
        }
    }

    /**
     * Returns false; it is not an override, since this class extends PreferenceFragment directly.
     */
    public boolean customOnBackPressed(){
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // super builds the preference list view; the background, title and font are applied on top
        // of it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.setBackgroundColor(Color.WHITE);

        getActivity().setTitle(R.string.LAB_SETTINGS_PRIVACY);

        Utils.setFontToView(getActivity(), view, "fonts/OpenSans-Regular.ttf");

        return view;
    }

    /**
     * Stores the string under ACTIVITY_PREFER_PREF. That key has no switch here, so the listener
     * only marks it unsent and timestamps it.
     */
    public void updatePreference(String prefValue) {
        defaultSharedPrefs.edit().putString(ProfileHelper.ACTIVITY_PREFER_PREF, prefValue).apply();
    }


    /**
     * Pops every entry down to and including the first, leaving the back stack empty; with no
     * entries it does nothing.
     */
    public void clearBackStack(){
        final FragmentManager fragmentManager = getActivity().getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            final FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Pops only the top entry; FragmentManager carries this out asynchronously.
     */
    public void popBackStack() {
        final FragmentManager fragmentManager = getActivity().getFragmentManager();
        fragmentManager.popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate; after this, preference writes no longer
        // touch the switches.
        defaultSharedPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();


        // A missing flag counts as unsent because of the false default, so changes made here or
        // during migration are pushed when the screen stops.
        if(!defaultSharedPrefs.getBoolean(ProfileHelper.SENT_PREF, false)){
            //If we have not sent the changes to the server, do it now:
            ProfileHelper.updateExtraInfo(username, defaultSharedPrefs, getActivity());
        }
    }
}
