// Stand-in for Play services' LocationRequest (com.google.android.gms.location): how often fixes
// are wanted and for how long.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 3600000L;
    long fastestInterval = 600000L;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long expirationDuration = Long.MAX_VALUE;

    public LocationRequest setInterval(long millis) {
        // The fastest interval stays unchanged here, while Play services sets it to a sixth of
        // this interval unless it was set.
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        expirationDuration = millis;
        return this;
    }
}
