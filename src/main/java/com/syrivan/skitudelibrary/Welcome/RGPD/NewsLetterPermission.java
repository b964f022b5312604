/*
 * Records the user's newsletter choice and then moves on to the location consent screen. The yes
 * button and the no label each write the same three newsletter flags into the default shared
 * preferences, commit them, and ask ProfileHelper to sync the profile settings for the stored
 * username. Each then calls openNextPage. The two handlers differ only in whether the flags are
 * true or false, so any new flag has to be added to both.
 */
package com.syrivan.skitudelibrary.Welcome.RGPD;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.Helpers.ProfileHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;

public class NewsLetterPermission  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        UtilsNewWelcome.setStatusBarDrawable(this, R.color.white);
        UtilsNewWelcome.changeStatusBarIconsColor(this, true);

        setContentView(R.layout.activity_newsletter_permission);

        ButterKnife.bind(this);

        initTextWatchers();

    }

    private void initTextWatchers() {

        // A single font loaded from assets is applied to the button and to all three text views.
        Typeface regular = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");


        Button btnYes = (Button) findViewById(R.id.btnYes);
        btnYes.setTypeface(regular);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags go into the default preferences, and that same preferences object is
                // then passed to ProfileHelper.syncronizeProfileSettings below.
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewsLetterPermission.this);
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                editor.putBoolean(ProfileHelper.BRATADEX_NEWSLETTER_PREF, true);
                editor.putBoolean(ProfileHelper.CHALLENGES_NEWSLETTER_PREF, true);
                editor.putBoolean(ProfileHelper.ACTIVITY_NEWSLETTER_PREF, true);

                // commit writes synchronously and returns before the sync call is made, so the
                // preferences passed on already hold the three new values.
                editor.commit();
                // The username comes from SharedPreferencesHelper and falls back to an empty
                // string when none is stored. The last argument is true in both handlers.
                ProfileHelper.syncronizeProfileSettings(SharedPreferencesHelper.getInstance(NewsLetterPermission.this).getString("username", ""), defaultSharedPreferences, getApplicationContext(), true);

                openNextPage();
            }
        });

        TextView textNO = (TextView) findViewById(R.id.textNO);
        textNO.setTypeface(regular);
        textNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewsLetterPermission.this);
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();

                // This button writes false to all three flags, where btnYes writes true.
                editor.putBoolean(ProfileHelper.BRATADEX_NEWSLETTER_PREF, false);
                editor.putBoolean(ProfileHelper.CHALLENGES_NEWSLETTER_PREF, false);
                editor.putBoolean(ProfileHelper.ACTIVITY_NEWSLETTER_PREF, false);

                // The order matches the yes handler: commit first, then sync, then navigate.
                editor.commit();
                ProfileHelper.syncronizeProfileSettings(SharedPreferencesHelper.getInstance(NewsLetterPermission.this).getString("username", ""), defaultSharedPreferences, getApplicationContext(), true);

                openNextPage();
            }
        });

        TextView text1 = (TextView) findViewById(R.id.text1);
        text1.setTypeface(regular);

        TextView text2 = (TextView) findViewById(R.id.text);
        text2.setTypeface(regular);
    }

    /**
     * Starts LocationPermission with a right-to-left slide. This activity does not call finish, so
     * it stays on the back stack under the new screen.
     */
    private void openNextPage() {

        Intent intent = new Intent(getApplicationContext(), LocationPermission.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
}
