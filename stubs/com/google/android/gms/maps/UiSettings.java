// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the map's own controls and
// gestures, kept as flags by the stand-in GoogleMap.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean myLocationButtonEnabled = true;
    boolean gesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
