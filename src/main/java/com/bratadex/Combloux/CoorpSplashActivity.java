/*
 * Splash screen that shows a full-screen launcher layout, then after two seconds routes the user
 * onward. A deep-link URI on the launching intent is turned into bundle extras: its host as
 * startFragment, the text after url= as url, and a non-empty id query parameter as urlParam. Users
 * on their first run go to the welcome flow; everyone else gets the main activity with those
 * extras. Usage-condition screens may be started on top, and the splash finishes itself.
 */
package com.bratadex.Combloux;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.BratadexActivity;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsActivity;
import com.syrivan.skitudelibrary.UsageConditions.UsageConditionsBratadexActivity;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.WelcomeCoorp.CoorpWelcomeActivity;

public class CoorpSplashActivity extends BratadexActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, or Android throws, so this
        // comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_launcher);

        // The Handler is bound to the UI thread's looper, so the routing below runs there after a
        // 2000 ms delay.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {

                // comprobamos si tenia algo en el extra del bundle
                Bundle bundle = null;
                // Starts from the launching intent's extras, which may be null when nothing was
                // passed.
                bundle = getIntent().getExtras();
                // comprobamos si tenia algo en la url de SKR
                Uri data = getIntent().getData();
                // Deep-link handling applies only when the intent carries a URI that has a host.
                if (data != null)
                {
                    String navigation = data.getHost();
                    if (navigation != null)
                    {

                        // A bundle is created only here, so it stays null when there are no extras
                        // and no usable deep link.
                        if (bundle == null)
                        {
                            bundle = new Bundle();
                        }

                        // leemos la url que debe abrir
                        try
                        {

                            if (data.toString().indexOf("url=") > -1)
                            {
                                // Everything after the first url= is kept, so a URI ending in
                                // url=abc&id=7 stores "abc&id=7".
                                bundle.putString("url", data.toString().substring(data.toString().indexOf("url=") + 4));
                            }

                        } catch (Exception e)
                        {
                            Log.e("Error en obtenir la url", e.getMessage());
                        }
                        // The host names the fragment to open, as in a URI whose host is news
                        // giving startFragment news.
                        bundle.putString("startFragment", navigation);
                        // almacenamos el id de la url (si tiene y no esta vacio)
                        String id = data.getQueryParameter("id");
                        if ((id != null) && (!id.isEmpty()))
                        {
                            bundle.putString("urlParam", id);
                        }
                        Log.i("Nav", navigation);
                    }
                }

                Intent launch;
                // Mostramos la intro si es su primera vez
                if (SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("first_time_run", true))
                {
                    launch = new Intent(CoorpSplashActivity.this, CoorpWelcomeActivity.class);
                    startActivity(launch);
                }
                // Sino cargamos la apliacion
                else
                {
                    // The deep-link extras are added only when a bundle exists.
                    launch = Utils.goToMainActivity(CoorpSplashActivity.this, res);
                    if (bundle != null)
                    {
                        launch.putExtras(bundle);
                    }
                    startActivity(launch);
                }

                /* End of Launch Activity */

                if (Globalvariables.isMustShowAppUsageConditions())
                {
                    Intent usageConditions = new Intent(CoorpSplashActivity.this, UsageConditionsActivity.class);
                    startActivity(usageConditions);
                }

                // Shown only when a non-empty username is stored and the flag asks for it.
                if (!SharedPreferencesHelper.getInstance(getApplicationContext()).getString("username", "").isEmpty() && Globalvariables.isMustShowBratadexUsageConditions())
                {
                    Intent usageConditionsBratadex = new Intent(CoorpSplashActivity.this, UsageConditionsBratadexActivity.class);
                    startActivity(usageConditionsBratadex);
                }

                // Closes the splash so Back does not return to it.
                finish();
            }
        }, 2000);
    }

}
