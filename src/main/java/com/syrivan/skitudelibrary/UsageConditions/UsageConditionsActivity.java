/*
 * Shows the Bratadex usage conditions in a full-screen WebView and records acceptance. onResume
 * calls loadWebView, which builds a language-specific URL from shared preferences and either shows
 * an offline message or loads the page behind a progress dialog. Accepting stores the current
 * conditions id, clears the global must-show flag and closes the screen, and Back is disabled.
 */
package com.syrivan.skitudelibrary.UsageConditions;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexActivity;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;

/**
 * Displays usage conditions
 */
public class UsageConditionsActivity extends BratadexActivity {

    private ProgressDialog dialogCarrega;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both calls come ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.usage_conditions);
        sendScreenNameToAnalytics("Bratadex Profile - Register usage policy");

        View acceptButton = findViewById(R.id.accept_conditions_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Store the accepted conditions id in shared preferences
                SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
                editor.putString("usageConditionsAppId", Globalvariables.getAppUsageConditionsId());
                editor.apply();

                Globalvariables.setMustShowAppUsageConditions(false);

                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up a connection that came back while the screen was in
        // the background.
        loadWebView();

    }

    private void loadWebView() {
        WebView webview = (WebView) findViewById(R.id.webView);

        String lang = Utils.getLang(getApplicationContext());

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // The language code fills the format specifier in the stored URL template.
        String locationurl = String.format(sharedPreferencesHelper.getString("usageConditionsAppURL", ""), lang);

        // Show a message if offline
        if (!Utils.isInternetActive(getApplicationContext())) {
            String summary = getString(R.string.GUA_INTERNET_REQUIRED);
            webview.loadData(summary, "text/html; charset=UTF-8", null);
        }
        // Load if online
        else {
            webview.loadUrl(locationurl);
            // A new dialog is created on each online load and is dismissed only by onPageFinished
            // below.
            dialogCarrega = new ProgressDialog();
            dialogCarrega.show(getFragmentManager(), "tag");
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // isVisible skips a dialog already gone, and dismissAllowingStateLoss avoids
                    // an exception if the activity state has already been saved.
                    if (dialogCarrega.isVisible()) dialogCarrega.dismissAllowingStateLoss();


                }
            });
        }
    }

    /**
     * Leaving Back empty keeps the user on this screen until the conditions are accepted.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
