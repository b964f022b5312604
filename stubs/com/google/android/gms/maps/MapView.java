// Stand-in for Google Maps' MapView (com.google.android.gms.maps): an empty view that owns one
// stand-in GoogleMap. getMapAsync answers at once with it. The camera is saved into and restored
// from the instance-state bundle the lifecycle methods are given.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "map_state_camera";

    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map());
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (camera != null && camera.length == 5) {
            CameraPosition position = new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2],
                    (float) camera[3], (float) camera[4]);
            map().moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            CameraPosition position = map.getCameraPosition();
            outState.putDoubleArray(STATE_CAMERA, new double[]{position.target.latitude, position.target.longitude,
                    position.zoom, position.tilt, position.bearing});
        }
    }

    /**
     * Empty in this stub, as are onPause and onLowMemory; the real MapView passes each of these
     * lifecycle calls on to the map it hosts.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        if (map != null) {
            map.release();
        }
    }
}
