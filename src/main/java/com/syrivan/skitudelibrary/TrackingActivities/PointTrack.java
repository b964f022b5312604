package com.syrivan.skitudelibrary.TrackingActivities;

import com.google.android.gms.maps.model.LatLng;

/**
 * A recorded point of a track that has not been processed yet: the id of the subtrack it belongs
 * to, its position and whether the recording was paused there.
 */
public class PointTrack {

    /**
     * The subtrack id. TrackDetail matches it against the stored "subtrack" column to choose which
     * points to plot.
     */
    private int id;
    private LatLng latLng;
    private boolean pause;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }
}
