// Stand-in for Google Maps' Gap (com.google.android.gms.maps.model): an empty stretch of a pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public Gap(float length) {
        super("Gap", Math.max(0f, length));
    }
}
