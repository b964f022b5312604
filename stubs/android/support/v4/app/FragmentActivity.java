// Stand-in for the Android support library's FragmentActivity: a framework Activity whose
// support FragmentManager is a view of its framework FragmentManager.
package android.support.v4.app;

import android.app.Activity;

/**
 * Unlike the library, whose support manager is its own, this one wraps the framework manager.
 */
public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        android.app.FragmentManager fm = getFragmentManager();
        if (supportFragmentManager == null || supportFragmentManager.fm != fm) {
            supportFragmentManager = new FragmentManager(fm);
        }
        return supportFragmentManager;
    }
}
