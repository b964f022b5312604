// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): a camera move, worked
// out against the map's current camera, size and padding when the map applies it.
package com.google.android.gms.maps;

import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    CameraUpdate() {
    }

    /** The camera after this move. Sizes are in pixels; density turns them into map units (dp). */
    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx, Rect padding, float density);

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
