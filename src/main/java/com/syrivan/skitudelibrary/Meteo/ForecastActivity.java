/*
 * Screen that hosts ForecastMainFragment under an app-bar toolbar and sets its colors from the
 * stored season. onCreate inflates the layout, titles the screen from the "FORECAST_TITLE" intent
 * extra, wires the toolbar, loads the fragment and then applies the season mode.
 * checkAppSeasonMode needs mToolbar to be set first.
 */
package com.syrivan.skitudelibrary.Meteo;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexActivity;

public class ForecastActivity extends BratadexActivity {

    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mto_forecast_activity);
        // The title is null when the intent carries no "FORECAST_TITLE" extra.
        setTitle(getIntent().getStringExtra("FORECAST_TITLE"));

        //Send analytics screen name
        sendScreenNameToAnalytics("Real Time - Weather Forecast");

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // Toolbar navigation closes the screen with no exit animation, the same as the back
        // button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace puts the fragment into mto_main_content, dropping any fragment that was already
        // there.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mto_main_content,
                        new ForecastMainFragment()).commit();
        // mToolbar has to be assigned before checkAppSeasonMode, which sets its background color.
        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        checkAppSeasonMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any selected menu item closes the screen, not only the home button.
        finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    /**
     * When "check_season" is true, the stored "seasonMode" picks the theme. An empty value only
     * sets the season-tutorial flag, "summer" picks the summer theme and color, and any other
     * value picks winter. When "check_season" is false, "seasonMode" is overwritten with
     * "db_seasonMode", which defaults to "winter".
     */
    public void checkAppSeasonMode(){
        if(SharedPreferencesHelper.getInstance(this.getApplicationContext()).getBoolean("check_season", false)) {
            String appSeasonMode = SharedPreferencesHelper.getInstance(this.getApplicationContext()).getString("seasonMode", "");
            if (appSeasonMode.isEmpty()) {
                 SharedPreferencesHelper.getInstance(getApplicationContext()).putBoolean("shouldShowSeasonTutorial", true);
            } else {
                if (appSeasonMode.equals("summer")) {
                     setTheme(R.style.SummerTheme);
                     mToolbar.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.primary_color_summer));
                } else {
                     setTheme(R.style.WinterTheme);
                     mToolbar.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.primary_color));
                }
            }
        }
        else {
            SharedPreferencesHelper.getInstance(this.getApplicationContext()).putString("seasonMode",
                    SharedPreferencesHelper.getInstance(this.getApplicationContext()).getString("db_seasonMode", "winter"));
        }
        // Window.setStatusBarColor exists only from Lollipop, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getAttributeColor(R.attr.colorPrimaryDark));
    }
}
