// Stand-in for the Android support library's AppCompatDelegate: only the switch for vector
// drawables from resources, which the framework loads anyway; the setting is kept and readable.
package android.support.v7.app;

public abstract class AppCompatDelegate {
    private static boolean compatVectorFromResourcesEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        compatVectorFromResourcesEnabled = enabled;
    }
}
