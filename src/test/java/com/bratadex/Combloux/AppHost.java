package com.bratadex.Combloux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: does what the host (Android) does for the app under Robolectric. It runs the services
 * and activities the app starts, runs the main looper while background work finishes, and reads what
 * the user sees.
 */
public final class AppHost {

    private static final String DOWNLOAD_ACTION = "com.syrivan.skitudelibrary.BackgroundTasks.BroadcastNotifier";

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, e.g. past a splash delay. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs each service that the app has started, as the host does, and returns their intents. */
    public static List<Intent> runStartedServices() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            started.add(intent);
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return started;
    }

    /**
     * Runs the database sync job that the app scheduled at start and waits until its last database
     * ("BratadexData") has been downloaded and announced.
     */
    public static void runSyncJob() {
        final List<String> done = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent.getStringExtra("dataBaseName"));
            }
        };
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter(DOWNLOAD_ACTION));
        runStartedServices();
        waitFor("the databases to download", () -> done.contains("BratadexData"));
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
    }

    /**
     * Opens the first activity that the app started since the last call and returns it; those started
     * after it (screens the app puts on top) are dropped. Robolectric hands them out newest first.
     */
    public static Activity openStartedActivity() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        Intent earlier;
        while ((earlier = shadowOf(app()).getNextStartedActivity()) != null) {
            next = earlier;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app from the launcher and runs the splash; returns the activity it opens. */
    public static Activity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), CoorpSplashActivity.class);
        return launch(launch);
    }

    public static Activity launch(Intent intent) {
        intent.setClass(app(), CoorpSplashActivity.class);
        Robolectric.buildActivity(CoorpSplashActivity.class, intent).setup();
        idleFor(2500);
        return openStartedActivity();
    }

    /** Drags a finger down across the view, as a pull to refresh. */
    public static void pullDown(View view) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 900, 0));
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first visible view under root whose text is the given one. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Forgets the app's singletons of these classes (the static field of the class's own type), so the
     * next use binds them to this test's application instead of a former test's deleted files.
     */
    public static void forgetSingletons(Class<?>... types) throws IllegalAccessException {
        for (Class<?> type : types) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
