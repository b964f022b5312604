// Stand-in for Play services' GeofencingEvent (com.google.android.gms.location): reads the
// transition and the triggering geofence ids that the stand-in GeofencingClient put into the
// intent it sent. An intent without them is an event with an error.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stand_in.REQUEST_IDS";

    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids == null) {
            return new GeofencingEvent(-1, null);
        }
        List<Geofence> geofences = new ArrayList<>();
        for (String id : ids) {
            geofences.add(new Geofence(id, 0, 0, 0, -1, 0));
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    public boolean hasError() {
        return triggeringGeofences == null;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
