// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps). Nothing is drawn: the map
// keeps the markers, lines, shapes, tile layers, camera, padding and map type the code sets, and
// calls the code's listeners. The methods marked "for tests" stand for what the user does on the
// map (taps, drags) and for reading what the map holds. With the my-location layer on, the fixes
// of the framework LocationManager's GPS provider reach the OnMyLocationChangeListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub makes no thread check; the real GoogleMap throws IllegalStateException when it is
 * called off the main thread.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    /** Reasons given to OnCameraMoveStartedListener. */
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final Rect padding = new Rect();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM, 0f, 0f);
    private int mapType = 1;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker infoWindowMarker;
    private View infoWindowView;
    private android.location.LocationListener myLocationFeed;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::removeMarker, this::showInfoWindow);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines::remove);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons::remove);
        polygons.add(polygon);
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays::remove);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, line, shape and tile layer. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<>(polylines)) {
            polyline.remove();
        }
        for (Polygon polygon : new ArrayList<>(polygons)) {
            polygon.remove();
        }
        for (TileOverlay overlay : new ArrayList<>(tileOverlays)) {
            overlay.remove();
        }
    }

    public void moveCamera(CameraUpdate update) {
        moveCamera(update, REASON_DEVELOPER_ANIMATION);
    }

    /** There is no animation: the camera ends where the animation would end. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update, REASON_DEVELOPER_ANIMATION);
    }

    private void moveCamera(CameraUpdate update, int reason) {
        CameraPosition next = update.apply(camera, mapView.getWidth(), mapView.getHeight(), padding,
                mapView.getResources().getDisplayMetrics().density);
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        camera = next;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && myLocationFeed == null) {
            myLocationFeed = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (myLocationChangeListener != null) {
                        myLocationChangeListener.onMyLocationChange(location);
                    }
                }
            };
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, myLocationFeed, Looper.getMainLooper());
        } else if (!enabled && myLocationFeed != null) {
            locationManager().removeUpdates(myLocationFeed);
            myLocationFeed = null;
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
    }

    /** Builds the bubble as the map does: the adapter's whole window, else its contents, else the title. */
    private void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && marker.getTitle() != null) {
            TextView title = new TextView(mapView.getContext());
            title.setText(marker.getTitle());
            view = title;
        }
        if (view != null) {
            infoWindowMarker = marker;
            infoWindowView = view;
        }
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
    }

    /** Called by MapView when it is destroyed. */
    void release() {
        setMyLocationEnabled(false);
    }

    // ---- for tests: what the map holds ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view of the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    // ---- for tests: what the user does ----

    /** A tap on the map away from markers: the open info window closes. */
    public void performMapClick(LatLng point) {
        hideInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A tap on a marker. Unless the listener consumes it, the info window opens and the camera centres on the marker. */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        // The reason given here is REASON_DEVELOPER_ANIMATION (3); the real map reports a
        // marker-tap move as REASON_API_ANIMATION (2).
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom), REASON_DEVELOPER_ANIMATION);
    }

    /** A tap on the open info window. */
    public void performInfoWindowClick() {
        if (infoWindowMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** A drag or pinch by the user; ignored while gestures are disabled. */
    public void performCameraGesture(CameraUpdate update) {
        if (uiSettings.gesturesEnabled) {
            moveCamera(update, REASON_GESTURE);
        }
    }
}
