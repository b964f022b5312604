// Stand-in for Play services' Geofence and its Builder (com.google.android.gms.location): a
// circular region watched by the stand-in GeofencingClient.
package com.google.android.gms.location;

public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int transitionTypes;

    Geofence(String requestId, double latitude, double longitude, float radius, long expirationDuration, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "]";
    }

    public static final class Builder {
        private String requestId;
        private boolean hasRegion;
        private double latitude;
        private double longitude;
        private float radius;
        private Long expirationDuration;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180 || radius <= 0) {
                throw new IllegalArgumentException("invalid circular region");
            }
            this.hasRegion = true;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** A negative duration means the geofence never expires. */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (!hasRegion) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (expirationDuration == null) {
                throw new IllegalArgumentException("Expiration not set.");
            }
            return new Geofence(requestId, latitude, longitude, radius, expirationDuration, transitionTypes);
        }
    }
}
