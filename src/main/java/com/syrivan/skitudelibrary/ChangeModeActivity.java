/*
 * Shows a full-screen waiting screen while the season mode changes, then moves on to the main
 * activity. The progress bar tint and theme follow the stored seasonMode. After a 2000 ms delay
 * the main activity starts, this one finishes and the switch fades.
 */
package com.syrivan.skitudelibrary;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.Utils.Utils;

public class ChangeModeActivity extends BratadexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features and flags are set before super.onCreate and before any content view,
        // because requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // The layout is looked up by name in this package's resources rather than through a
        // compiled id.
        setContentView(res.getIdentifier("change_mode", "layout", getPackageName()));

        ProgressBar progresbBar = (ProgressBar) findViewById(R.id.progressbar_changemode);


        // Only the exact value "summer" picks the summer tint and theme; an empty or any other
        // value falls to the winter branch.
        if(SharedPreferencesHelper.getInstance(getApplicationContext()).getString("seasonMode","").equals("summer")) {
            setTheme(R.style.SummerTheme);

            Drawable drawable = progresbBar.getIndeterminateDrawable();

            int primarySummer = ContextCompat.getColor(this.getApplicationContext(), R.color.primary_color_summer);
            drawable.setColorFilter(primarySummer, PorterDuff.Mode.MULTIPLY);
        }
        else {
            Drawable drawable = progresbBar.getIndeterminateDrawable();

            int secondaryColor = ContextCompat.getColor(this.getApplicationContext(), R.color.primary_color);
            drawable.setColorFilter(secondaryColor, PorterDuff.Mode.MULTIPLY);

            setTheme(R.style.WinterTheme);
        }

        // The status bar colour can be set only from API 21 on; older devices keep the default.
        if(Build.VERSION.SDK_INT >= 21){
            // Set status bar color:
            Window window = getWindow();
            window.setStatusBarColor(getAttributeColor(R.attr.colorPrimaryDark));
        }

        // The Handler is created on the main thread, so the transition runs on the UI thread 2000
        // ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = Utils.goToMainActivity(ChangeModeActivity.this, res);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 2000);

    }

}
