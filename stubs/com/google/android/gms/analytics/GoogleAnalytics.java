// Stand-in for Play services' GoogleAnalytics (com.google.android.gms.analytics): makes the
// trackers. Nothing leaves the device; each Tracker keeps the hits it was given.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application object. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
