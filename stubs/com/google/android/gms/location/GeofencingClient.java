// Stand-in for Play services' GeofencingClient (com.google.android.gms.location). It keeps the
// geofences added with each PendingIntent and watches the framework LocationManager's GPS fixes.
// When a fix enters geofences whose transition types include ENTER (or, with INITIAL_TRIGGER_ENTER,
// the first fix is already inside), it sends that PendingIntent with the transition and the ids of
// those geofences, which GeofencingEvent.fromIntent reads back. Adding a geofence with an id that
// is already kept replaces the old one. Needs the fine location permission, like the real service.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    /** A kept geofence with what is known of the device's place relative to it. */
    private static final class Watched {
        final Geofence geofence;
        final long expiresAt;
        final int initialTrigger;
        Boolean inside;

        Watched(Geofence geofence, int initialTrigger) {
            this.geofence = geofence;
            this.initialTrigger = initialTrigger;
            this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }
    }

    private static final Map<PendingIntent, List<Watched>> watched = new LinkedHashMap<>();
    private static android.location.LocationListener feed;
    private static Context feedContext;

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new Task<>(null, new SecurityException("Geofencing needs ACCESS_FINE_LOCATION"));
        }
        forgetOtherApplication(context);
        for (Geofence geofence : request.geofences) {
            removeById(geofence.requestId);
        }
        List<Watched> list = watched.get(pendingIntent);
        if (list == null) {
            list = new ArrayList<>();
            watched.put(pendingIntent, list);
        }
        // Any number of geofences is kept here, while Play services refuses more than 100 active
        // geofences per app and fails the task with GEOFENCE_TOO_MANY_GEOFENCES.
        for (Geofence geofence : request.geofences) {
            list.add(new Watched(geofence, request.initialTrigger));
        }
        startFeed(context);
        return new Task<>(null, null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        forgetOtherApplication(context);
        watched.remove(pendingIntent);
        stopFeedIfIdle();
        return new Task<>(null, null);
    }

    /** What was kept for another application object (a former run in the same process) is dropped. */
    private static void forgetOtherApplication(Context context) {
        if (feedContext != null && feedContext != context) {
            watched.clear();
            feed = null;
            feedContext = null;
        }
    }

    private static void removeById(String requestId) {
        for (List<Watched> list : watched.values()) {
            Iterator<Watched> it = list.iterator();
            while (it.hasNext()) {
                if (it.next().geofence.requestId.equals(requestId)) {
                    it.remove();
                }
            }
        }
    }

    private static void startFeed(Context context) {
        if (feed != null) {
            return;
        }
        feedContext = context;
        // Only GPS fixes are watched here, each as it comes, while Play services watches geofences
        // with fused location and not with GPS alone.
        feed = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onFix(location);
            }
        };
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, feed, Looper.getMainLooper());
    }

    private static void stopFeedIfIdle() {
        if (feed != null && watched.isEmpty()) {
            ((LocationManager) feedContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(feed);
            feed = null;
            feedContext = null;
        }
    }

    private static void onFix(Location location) {
        long now = SystemClock.elapsedRealtime();
        float[] distance = new float[1];
        for (Map.Entry<PendingIntent, List<Watched>> entry : new ArrayList<>(watched.entrySet())) {
            List<String> entered = new ArrayList<>();
            Iterator<Watched> it = entry.getValue().iterator();
            while (it.hasNext()) {
                Watched w = it.next();
                if (now > w.expiresAt) {
                    it.remove();
                    continue;
                }
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        w.geofence.latitude, w.geofence.longitude, distance);
                boolean insideNow = distance[0] <= w.geofence.radius;
                boolean enters = insideNow && (w.inside == null
                        ? (w.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        : !w.inside);
                w.inside = insideNow;
                // Only entering is reported here: exit and dwell are never sent, and Play
                // services' initial exit and dwell triggers are not honoured, while Play services
                // reports all three transitions.
                if (enters && (w.geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.add(w.geofence.requestId);
                }
            }
            if (entry.getValue().isEmpty()) {
                watched.remove(entry.getKey());
            }
            if (!entered.isEmpty()) {
                Intent fillIn = new Intent();
                fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
                fillIn.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, entered.toArray(new String[0]));
                try {
                    entry.getKey().send(feedContext, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    watched.remove(entry.getKey());
                }
            }
        }
        stopFeedIfIdle();
    }
}
