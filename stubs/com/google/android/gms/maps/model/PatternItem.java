// Stand-in for Google Maps' PatternItem (com.google.android.gms.maps.model): one piece of a
// stroke pattern (a dash or a gap of some length in pixels).
package com.google.android.gms.maps.model;

public class PatternItem {

    private final String kind;
    final float length;

    PatternItem(String kind, float length) {
        this.kind = kind;
        this.length = length;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PatternItem)) return false;
        PatternItem other = (PatternItem) o;
        return kind.equals(other.kind) && Float.compare(length, other.length) == 0;
    }

    @Override
    public int hashCode() {
        return kind.hashCode() * 31 + Float.floatToIntBits(length);
    }

    @Override
    public String toString() {
        return "[" + kind + ": length=" + length + "]";
    }
}
