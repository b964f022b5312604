// Stand-in for the Android support library's AppCompatActivity: a FragmentActivity (so a
// framework Activity) whose support action bar is the framework action bar; a Toolbar set with
// setSupportActionBar becomes the framework action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    /** The framework action bar seen as a support one, or null when the activity has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.bar != bar) {
            supportActionBar = new ActionBar(bar);
        }
        return supportActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
