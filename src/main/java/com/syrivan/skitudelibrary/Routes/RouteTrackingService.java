package com.syrivan.skitudelibrary.Routes;

import android.content.Intent;
import android.location.Location;

import com.syrivan.skitudelibrary.Geofencing.PoligonGeofence;
import com.syrivan.skitudelibrary.Geofencing.PoligonGeofenceHelper;
import com.syrivan.skitudelibrary.Tracking.TrackingService;

/**
 * The tracking service for timed routes, which RouteMap starts with notificationType "skimoRoute".
 * It records like TrackingService and, for routes that end on a geofence, watches the route's end
 * areas: once the user has been outside them and a fix falls inside one, the route is marked
 * finished and the recording ends as a route (stopTrackingForRoutes), even with the app in the
 * background.
 */
public class RouteTrackingService extends TrackingService {

    /**
     * Kept per service instance, so every new recording starts as not yet having left the end
     * area.
     */
    private boolean hasLeftEndArea = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The route's activity comes with the start, so an end detected here can tag the track.
        if (intent != null && intent.getStringExtra("trackTypeSelected") != null) {
            trackTypeSelected = intent.getStringExtra("trackTypeSelected");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onLocationChanged(Location location) {
        // super runs first, so this fix is recorded before the route may be closed.
        super.onLocationChanged(location);
        // Once finished, later fixes are ignored, so stopTrackingForRoutes runs only once.
        if (location == null || paused || RouteMapGlobalvariables.isRouteFinished()
                || !RouteMapGlobalvariables.isEndedWithGeofence()) {
            return;
        }
        boolean inEndArea = false;
        for (PoligonGeofence area : RouteMapGlobalvariables.getGeofenceArray()) {
            if (area.isRouteEndArea() && area.getmLatLngArray() != null && area.getmLatLngArray().size() > 2
                    && PoligonGeofenceHelper.pointIsInRegion(location.getLatitude(), location.getLongitude(), area.getmLatLngArray())) {
                inEndArea = true;
                break;
            }
        }
        // A route may start inside its end area; it only ends on coming back into it.
        if (!inEndArea) {
            hasLeftEndArea = true;
        } else if (hasLeftEndArea && currentTrack != null) {
            // Set before stopping, so RouteMap sees the finish even after the service is gone.
            RouteMapGlobalvariables.setRouteFinished(true);
            stopTrackingForRoutes();
        }
    }
}
