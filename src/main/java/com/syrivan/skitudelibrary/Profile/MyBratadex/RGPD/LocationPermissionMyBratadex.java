/*
 * Runs the location-permission step of the onboarding flow: the yes button asks for fine location,
 * and the no text skips straight into the app. When yes finds the permission already held, it
 * opens the app at once. Otherwise it requests the permission with code 1, and
 * onRequestPermissionsResult opens the app only if that code comes back granted. A denied or
 * cancelled request leaves the user on this screen.
 */
package com.syrivan.skitudelibrary.Profile.MyBratadex.RGPD;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v13.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.UtilsNewWelcome;

public class LocationPermissionMyBratadex extends BratadexFragment {

    /**
     * Set in onCreateView before initTextWatchers runs, because every findViewById below reads it.
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_location_permission, container, false);

        initTextWatchers();

        return view;
    }

    /**
     * Loads the font once and shares it across all four views; needs context and view to be ready.
     */
    private void initTextWatchers() {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

        Button btnYes = (Button) view.findViewById(R.id.btnYes);
        btnYes.setTypeface(tf);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity)){
                    UtilsNewWelcome.openApp(activity, context);
                }else {
                    Log.i("Permissions","Location Permision NO OK");

                    // The rationale result is not used; the permission is always requested.
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION);

                    // The fragment's own requestPermissions is used so that the result arrives in
                    // this fragment's onRequestPermissionsResult; the code 1 must match the case
                    // handled there.
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }
            }
        });

        TextView textNo = (TextView) view.findViewById(R.id.textNO);
        textNo.setTypeface(tf);
        textNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining never triggers the system dialog and enters the app without location.
                UtilsNewWelcome.openApp(activity, context);
            }
        });

        TextView textTitle = (TextView) view.findViewById(R.id.text1);
        textTitle.setTypeface(tf);

        TextView textBottom = (TextView) view.findViewById(R.id.text);
        textBottom.setTypeface(tf);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 is handled; any other code is ignored.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // On denial nothing happens, so the user can tap yes again or choose no.
                    UtilsNewWelcome.openApp(activity, context);

                }

            }

        }
    }
}
