// Stand-in for the Android support library's ActivityCompat (v13): the same calls as the v4 one,
// which it extends.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {

    protected ActivityCompat() {
    }
}
