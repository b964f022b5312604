// Stand-in for Google Maps' Dash (com.google.android.gms.maps.model): a drawn stretch of a pattern.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {

    public Dash(float length) {
        super("Dash", Math.max(0f, length));
    }
}
