// Stand-in for Play services' FusedLocationProviderClient (com.google.android.gms.location): the
// last location is the framework LocationManager's last known GPS fix (null when there is none).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        try {
            return new Task<>(FusedLocationProviderApi.locationManager(context)
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER), null);
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
    }
}
