/*
 * Confirms a finished registration or login, greets the user by name, and routes to the next
 * consent step when submit is tapped. The launching intent must carry extras: "name" fills the
 * greeting and "fromLogin" picks the route. Coming from login, the user goes straight to the app
 * if fine location is already granted, and to LocationPermission otherwise. Any other route
 * continues through NewsLetterPermission, which itself leads to LocationPermission.
 */
package com.syrivan.skitudelibrary.Welcome.RGPD;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;

public class RegistrationConfirmed extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        UtilsNewWelcome.setStatusBarDrawable(this, R.color.white);
        UtilsNewWelcome.changeStatusBarIconsColor(this, true);

        setContentView(R.layout.activity_validation_mail);

        ButterKnife.bind(this);

        initTextWatchers();

    }

    /**
     * Left empty so the back key does nothing, which keeps the user on this screen until submit is
     * tapped.
     */
    @Override
    public void onBackPressed() {
    }

    private void initTextWatchers() {

        Typeface regular = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");


        Button submit = (Button) findViewById(R.id.submit);
        submit.setTypeface(regular);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getExtras is read without a null check, so starting this activity with no extras
                // fails here. A missing "fromLogin" key falls back to false and takes the
                // newsletter route.
                if (Boolean.valueOf(getIntent().getExtras().getBoolean("fromLogin", false))) {

                    if (PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getApplicationContext()))
                        UtilsNewWelcome.openApp(RegistrationConfirmed.this, getApplicationContext());
                    else {
                        Intent intent = new Intent(getApplicationContext(), LocationPermission.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }

                } else {
                    Intent intent = new Intent(getApplicationContext(), NewsLetterPermission.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }

            }
        });

        TextView welcomeUser = (TextView) findViewById(R.id.welcomeUser);
        welcomeUser.setTypeface(regular);
        // String concatenation turns a missing "name" extra into the text "null", so the greeting
        // would read the welcome label followed by " null!".
        welcomeUser.setText(getString(R.string.LAB_WELCOME) + " " +  getIntent().getExtras().getString("name") + "!");

        TextView text1 = (TextView) findViewById(R.id.text1);
        text1.setTypeface(regular);

        TextView text2 = (TextView) findViewById(R.id.text2);
        text2.setTypeface(regular);
    }
}
