/*
 * Shows the Bratadex usage conditions in a full-screen WebView and offers two exits, accept or log
 * out. Accepting stores the conditions id locally, clears the global must-show flag, reports the
 * acceptance to the server on a separate thread and closes the screen. Logging out sends a server
 * logout when online, wipes the stored credentials and restarts at a welcome or main screen chosen
 * from the legal_name string resource. Page loading mirrors the plain usage conditions screen:
 * onResume calls loadWebView each time.
 */
package com.syrivan.skitudelibrary.UsageConditions;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.ProgressDialog;
import com.syrivan.skitudelibrary.Utils.Utils;

/**
 * Displays usage conditions
 */
public class UsageConditionsBratadexActivity extends BratadexActivity {

    private ProgressDialog dialogCarrega;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, so these calls precede it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.usage_conditions_bratadex);

        sendScreenNameToAnalytics("Bratadex Profile - Register usage policy Bratadex");

        View acceptButton = findViewById(R.id.accept_conditions_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Store the accepted conditions id in shared preferences
                SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
                editor.putString("usageConditionsBratadexId", Globalvariables.getBratadexUsageConditionsId());
                editor.apply();

                // The local flag is cleared straight away, without waiting for the server call
                // below to succeed.
                Globalvariables.setMustShowBratadexUsageConditions(false);

                // Update on server
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ContentValues arguments = new ContentValues();
                        arguments.put("username", SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", ""));
                        // The same id saved locally above is sent, paired with the stored
                        // username.
                        arguments.put("id_conditions", Globalvariables.getBratadexUsageConditionsId());

                        HTTPFunctions.makePostUrlRequestJsonObject("https://data.provider.example/setAcceptedUsageConditions.php", arguments, getApplicationContext(), true);
                    }
                });
                thread.start();

                // finish runs right after the thread starts, so the request may still be in flight
                // when the activity closes.
                finish();
            }
        });

        View logoutButton = findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutUser();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume picks up a connection that returned while the screen was
        // hidden.
        loadWebView();

    }

    private void loadWebView() {
        WebView webview = (WebView) findViewById(R.id.webView);

        String lang = Utils.getLang(getApplicationContext());

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // The language code fills the format specifier in the stored URL template.
        String locationurl = String.format(sharedPreferencesHelper.getString("usageConditionsBratadexURL", ""), lang);

        // Show a message if offline
        if (!Utils.isInternetActive(getApplicationContext())) {
            String summary = getString(R.string.GUA_INTERNET_REQUIRED);
            webview.loadData(summary, "text/html; charset=UTF-8", null);
        }
        // Load if online
        else {
            webview.loadUrl(locationurl);
            dialogCarrega = new ProgressDialog();
            // A fresh dialog is shown for each online load and only onPageFinished dismisses it.
            dialogCarrega.show(getFragmentManager(), "tag");
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // isVisible skips a dialog already gone, and dismissAllowingStateLoss avoids
                    // an exception after the state was saved.
                    if (dialogCarrega.isVisible()) dialogCarrega.dismissAllowingStateLoss();


                }
            });
        }
    }

    /**
     * Back is ignored, so the user must either accept the conditions or log out.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }


    /**
     * Clears the session and leaves to a start screen; local credentials are wiped whether or not
     * the server logout runs or succeeds.
     */
    public void logoutUser() {

        // Fire-and-forget the logout on server (if online)
        if (Utils.isInternetActive(this)) {
            new AsyncTask<Integer, Integer, String>() {
                String sessionId;
                String mUsername;
                String packageName;

                // onPreExecute runs on the main thread, so the stored values are read here before
                // the credentials are cleared further down.
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // Read sessionId and username from storage
                    sessionId = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("sessionid", "");
                    mUsername = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "");
                    packageName = getPackageName();
                }

                @Override
                protected String doInBackground(Integer... args) {
                    // Run the request at maximum thread priority
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                    // Build server call parameters
                    ContentValues values = new ContentValues();
                    values.put("username", mUsername);
                    values.put("sessionid", sessionId);
                    values.put("AppId", packageName);

                    //  Server call (synchronous)
                    String resultJsonObject = HTTPFunctions.makePostUrlRequest("https://data.provider.example/users/logoutUser.php", values, getApplicationContext(), false);
                    // The response is returned but onPostExecute ignores it, so a failed logout
                    // goes unnoticed.
                    return resultJsonObject;
                }

                @Override
                protected void onPostExecute(String result) {
                }

            }.execute();
        }

        // Clear credentials in storage
        SharedPreferences.Editor editor = SharedPreferencesHelper.getInstance(getApplicationContext()).getEditor();
        // Putting null for a key removes it from SharedPreferences; commit writes synchronously so
        // the cleared values are stored before navigation starts.
        editor.putString("username", null);
        editor.putString("sessionid", null);
        editor.putString("pass", null);
        editor.putString("fullname", null);
        editor.commit();

        // The legal_name resource picks the start screen: two named apps get their own welcome
        // activity, any other app goes to its main activity.
        if (getString(R.string.legal_name).equals("Bratadex")) {
            Class CLAZZ = null;
            try {
                // The welcome class is looked up by name, so this library needs no compile-time
                // reference to it; on failure the trace is printed and CLAZZ stays null.
                CLAZZ = Class.forName("com.syrivan.Bratadex.NewWelcome.WelcomeActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent i = new Intent(this, CLAZZ);
            // CLEAR_TOP removes activities above an existing instance of the target in the task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if(getString(R.string.legal_name).equals("Grandvalira")){
            Class CLAZZ = null;
            try {
                CLAZZ = Class.forName("com.grandvalira.Grandvalira.Welcome.GVWelcomeActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent i = new Intent(this, CLAZZ);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            // Utils builds the intent for this app's main activity from its resources.
            Intent mainActivity = Utils.goToMainActivity(this, getResources());

            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(mainActivity);
        }
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so the user cannot navigate back into the logged-in screens.
        finishAffinity();

    }

}
