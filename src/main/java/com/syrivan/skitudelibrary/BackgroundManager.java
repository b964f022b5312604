package com.syrivan.skitudelibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities to tell when the app comes to the foreground (its first activity
 * starts) and goes to the background (its last started activity stops). A rotation, which stops
 * and restarts the same screen, counts as neither. It hooks itself on the current
 * BratadexApplication when get() is first called for it.
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static BackgroundManager instance;

    private final Application application;
    /**
     * Copy-on-write, so a listener can unregister itself from inside a callback without breaking
     * the loop that is calling it.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Activities started and not yet stopped; only a move between 0 and 1 is reported.
     */
    private int startedActivities = 0;
    /**
     * Activities created and not yet destroyed, including stopped ones in the back stack.
     */
    private int aliveActivities = 0;
    /**
     * Set when the last stop was part of a configuration change, so the start that follows it is
     * not reported as foreground.
     */
    private boolean changingConfiguration = false;

    /**
     * The manager of the current application; a new application (a new process start) gets a
     * new manager with no listeners.
     */
    public static synchronized BackgroundManager get() {
        Application application = BratadexApplication.getInstance();
        // A new application object replaces the manager, and the old listeners are dropped. With
        // no application, nothing is registered and both counts stay 0.
        if (instance == null || instance.application != application) {
            instance = new BackgroundManager(application);
            if (application != null) {
                application.registerActivityLifecycleCallbacks(instance);
            }
        }
        return instance;
    }

    private BackgroundManager(Application application) {
        this.application = application;
    }

    /**
     * True when the given package is this app and one of its activities still exists, or when
     * it is another package whose process runs in the foreground.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        if (context.getPackageName().equals(packageName)) {
            // For this app the live-activity count is used instead of the process importance.
            return get().aliveActivities > 0;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager != null ? activityManager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly like the package matches, so the package's other
                // processes are not counted.
                if (process.processName.equals(packageName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        aliveActivities++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1 && !changingConfiguration) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
        // Cleared after each start, so only the one start right after a rotation is skipped.
        changingConfiguration = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // A rotation stops the screen with this flag set. The count reaches 0 without a background
        // event, and the restart brings it back to 1 without a foreground event.
        changingConfiguration = activity.isChangingConfigurations();
        if (startedActivities == 0 && !changingConfiguration) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        aliveActivities--;
    }
}
