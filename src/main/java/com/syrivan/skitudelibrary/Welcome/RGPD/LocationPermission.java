/*
 * Shows a location consent screen and, once the user taps yes or no, hands off to the main app
 * through UtilsNewWelcome.openApp. onCreate styles the window and status bar, inflates the layout
 * and then wires the views in initTextWatchers. The yes button opens the app at once if fine
 * location is already granted; otherwise it asks for that permission with request code 1, and
 * onRequestPermissionsResult opens the app only when that request comes back granted. The no label
 * opens the app without asking.
 */
package com.syrivan.skitudelibrary.Welcome.RGPD;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v13.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;

public class LocationPermission extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The keyboard-hiding mode is set on the window before super.onCreate and before any
        // layout is inflated, so the screen does not open with the soft keyboard up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        UtilsNewWelcome.setStatusBarDrawable(this, R.color.white);
        UtilsNewWelcome.changeStatusBarIconsColor(this, true);

        setContentView(R.layout.activity_location_permission);

        ButterKnife.bind(this);

        initTextWatchers();

    }


    private void initTextWatchers() {

        // One Typeface is loaded from assets and shared by the button and every text view here,
        // rather than being loaded once per view.
        Typeface regular = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");



        Button btnYes = (Button) findViewById(R.id.btnYes);
        btnYes.setTypeface(regular);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, LocationPermission.this))
                    UtilsNewWelcome.openApp(LocationPermission.this, getApplicationContext());
                else {
                    Log.i("Permissions", "Location Permision NO OK");
                    ActivityCompat.shouldShowRequestPermissionRationale(LocationPermission.this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION);
                    // The request code 1 passed here is the value onRequestPermissionsResult
                    // switches on, so the two must stay equal or the grant result is ignored.
                    ActivityCompat.requestPermissions(LocationPermission.this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }
            }
        });

        TextView textNO = (TextView) findViewById(R.id.textNO);
        textNO.setTypeface(regular);

        textNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsNewWelcome.openApp(LocationPermission.this, getApplicationContext());
            }
        });

        TextView text1 = (TextView) findViewById(R.id.text1);
        text1.setTypeface(regular);

        TextView text2 = (TextView) findViewById(R.id.text);
        text2.setTypeface(regular);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled. A denial, or a cancelled request with empty result
            // arrays, leaves the user on this screen with both choices still available.
            case 1: {
                    // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UtilsNewWelcome.openApp(LocationPermission.this, getApplicationContext());
                }
            }
            default:
                break;
        }
    }


}
