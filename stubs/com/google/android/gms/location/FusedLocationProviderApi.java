// Stand-in for Play services' FusedLocationProviderApi (com.google.android.gms.location). The
// fused provider here is the framework LocationManager's GPS provider: its fixes are handed on to
// the listener (no faster than the request's fastest interval, until the request expires), and its
// last known fix is the last location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private static final class Registration {
        android.location.LocationListener feed;
        Runnable onDisconnect;
    }

    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        checkConnected(client);
        removeLocationUpdates(client, listener);

        final LocationManager manager = locationManager(client.getContext());
        final long expiresAt = request.expirationDuration >= Long.MAX_VALUE - SystemClock.elapsedRealtime()
                ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + request.expirationDuration;
        final Registration registration = new Registration();
        registration.feed = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (SystemClock.elapsedRealtime() > expiresAt) {
                    remove(client, listener);
                    return;
                }
                listener.onLocationChanged(location);
            }
        };
        registration.onDisconnect = new Runnable() {
            @Override
            public void run() {
                remove(client, listener);
            }
        };
        registrations.put(listener, registration);
        client.addDisconnectAction(registration.onDisconnect);
        // Here GPS is asked for fixes at the fastest interval, ignoring the interval and the
        // priority, while Play services aims at the interval and uses the fastest interval only as
        // a cap.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0f,
                registration.feed, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        remove(client, listener);
    }

    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        // Only the GPS provider's last fix is given here, while Play services gives the best
        // recent fix from any source.
        return locationManager(client.getContext()).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private void remove(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            client.removeDisconnectAction(registration.onDisconnect);
            locationManager(client.getContext()).removeUpdates(registration.feed);
        }
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
