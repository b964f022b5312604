package com.bratadex.Combloux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

/**
 * The start command (README): runs the app in its host. Starts the backend stand-in, lets Robolectric
 * create CoorpApplication from the manifest, launches CoorpSplashActivity with the launcher intent (or
 * the deep-link URI in the system property start.uri), runs the main looper past the splash delay, runs
 * the database sync job the app scheduled and prints the activity then shown with its visible texts. A link is opened on the app's second run,
 * after the first run's welcome slides. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void start() {
        try {
            // An empty value means no link is opened.
            String uri = System.getProperty("start.uri", "");
            Activity shown = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            // The sync runs once, between the first run and a link run.
            AppHost.runSyncJob(); // the database downloads the app scheduled at start
            if (!uri.isEmpty()) {
                // A first run always shows the welcome slides; the link opens the app on its next run.
                shown = open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }
            System.out.println("Activity shown: " + shown.getClass().getName());
            printTexts(shown.getWindow().getDecorView(), "  ");
        } finally {
            // The backend is stopped even when the run fails.
            Backend.stop();
        }
    }

    /** Launches the splash with the intent, runs it past its delay and opens what it starts. */
    private static Activity open(Intent launch) {
        launch.setClass(RuntimeEnvironment.getApplication(), CoorpSplashActivity.class);
        Activity shown = Robolectric.buildActivity(CoorpSplashActivity.class, launch).setup().get();
        // Three seconds of looper time, past the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next;
        // Opens every started activity in turn and keeps the last one that opened.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("Could not open " + next + ": " + e);
                break;
            }
        }
        return shown;
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Same filter as AppHost.texts. The indent stays the same at every depth, so the texts
        // print as a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
