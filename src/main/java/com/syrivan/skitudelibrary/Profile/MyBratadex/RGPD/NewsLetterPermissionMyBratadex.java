/*
 * Records the user's newsletter choice and moves on. Either tap writes one boolean to the three
 * newsletter keys in the default shared preferences and commits it. It then hands those
 * preferences and the stored username to ProfileHelper for syncing. Last, it replaces the main
 * container with the location screen. The commit runs before the sync call, so the preferences
 * object handed to it already holds the new values.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex.RGPD;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;

/**
 * Newsletter consent screen, reached from RegistrationConfirmedMyBratadex and followed by
 * LocationPermissionMyBratadex.
 */
public class NewsLetterPermissionMyBratadex extends BratadexFragment {

    /**
     * Assigned in onCreateView before initTextWatchers looks up the yes button, the no text and
     * the two labels.
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_newsletter_permission, container, false);

        initTextWatchers();

        return view;
    }

    /**
     * The two handlers differ only in the boolean they store, so adding or removing a newsletter
     * key must be done in both.
     */
    private void initTextWatchers() {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

        Button btnYes = (Button) view.findViewById(R.id.btnYes);
        btnYes.setTypeface(tf);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The yes button stores true (subscribed) for all three newsletter prefs, and the
                // "No" text below stores false.
                SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor edit = defaultSharedPrefs.edit();

                edit.putBoolean(ProfileHelper.BRATADEX_NEWSLETTER_PREF, true);
                edit.putBoolean(ProfileHelper.CHALLENGES_NEWSLETTER_PREF, true);
                edit.putBoolean(ProfileHelper.ACTIVITY_NEWSLETTER_PREF, true);

                // commit writes synchronously on the calling thread, so the values are on disk
                // before the sync call and the screen change.
                edit.commit();

                // The username defaults to an empty string when none is stored, and that empty
                // value is what gets passed on.
                ProfileHelper.syncronizeProfileSettings(SharedPreferencesHelper.getInstance(activity).getString("username",""), defaultSharedPrefs, context, true);
                openNextPage();
            }
        });

        TextView textNo = (TextView) view.findViewById(R.id.textNO);
        textNo.setTypeface(tf);
        textNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor edit = defaultSharedPrefs.edit();

                edit.putBoolean(ProfileHelper.BRATADEX_NEWSLETTER_PREF, false);
                edit.putBoolean(ProfileHelper.CHALLENGES_NEWSLETTER_PREF, false);
                edit.putBoolean(ProfileHelper.ACTIVITY_NEWSLETTER_PREF, false);

                // Same ordering as the yes handler: commit, then sync, then navigate.
                edit.commit();

                ProfileHelper.syncronizeProfileSettings(SharedPreferencesHelper.getInstance(activity).getString("username",""), defaultSharedPrefs, context, true);
                openNextPage();
            }
        });

        TextView textTitle = (TextView) view.findViewById(R.id.text1);
        textTitle.setTypeface(tf);

        TextView textBottom = (TextView) view.findViewById(R.id.text);
        textBottom.setTypeface(tf);
    }

    /**
     * Shared by both handlers and uses mainFM from the base fragment; navigation happens whatever
     * the sync call does.
     */
    private void openNextPage() {

        Fragment newFragment = new LocationPermissionMyBratadex();
        FragmentTransaction transaction = mainFM.beginTransaction();

        // Replace whatever is in the main container with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.main_container, newFragment);
        // With a null name the entry can only be popped by position, and pressing back returns to
        // this consent screen.
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }
}
