/*
 * Holds static flags for the timed route in progress, through which RouteMap and
 * RouteTrackingService pass state to each other. The service raises routeFinished when a fix
 * enters an end area, and RouteMap reacts on resume or on the next location event, then clears it.
 * A field changes only through its setter, so each value stays until someone writes it again.
 */
package com.syrivan.skitudelibrary.Routes;

import com.syrivan.skitudelibrary.Geofencing.PoligonGeofence;

import java.util.ArrayList;

/**
 * State of the timed route being run, shared by the route map, the QR scan screens, the tracking
 * and navigator services and the POIs database. The fields are volatile because the services
 * write them from their own threads.
 */
public class RouteMapGlobalvariables {

    private static volatile int routeId;
    private static volatile boolean endedWithGeofence;
    /**
     * Volatile makes a newly set list visible to other threads, but not changes made inside that
     * list; the getter hands out this same list, and RouteMap and RouteTrackingService iterate it
     * for end areas.
     */
    private static volatile ArrayList<PoligonGeofence> geofenceArray = new ArrayList<>();
    /**
     * When true, RouteMap.onResume starts the tracker if no route service is running, and
     * startTracker skips the start QR scan and then clears the flag.
     */
    private static volatile boolean countdownEnabled;
    private static volatile boolean routeFinished;
    private static volatile boolean isFromQR;
    private static volatile String lastAudioPlayed = "";

    public static int getRouteId() {
        return routeId;
    }

    public static void setRouteId(int routeId) {
        RouteMapGlobalvariables.routeId = routeId;
    }

    public static boolean isEndedWithGeofence() {
        return endedWithGeofence;
    }

    public static void setEndedWithGeofence(boolean endedWithGeofence) {
        RouteMapGlobalvariables.endedWithGeofence = endedWithGeofence;
    }

    public static ArrayList<PoligonGeofence> getGeofenceArray() {
        return geofenceArray;
    }

    public static void setGeofenceArray(ArrayList<PoligonGeofence> geofenceArray) {
        RouteMapGlobalvariables.geofenceArray = geofenceArray;
    }

    public static boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public static void setCountdownEnabled(boolean countdownEnabled) {
        RouteMapGlobalvariables.countdownEnabled = countdownEnabled;
    }

    public static boolean isRouteFinished() {
        return routeFinished;
    }

    public static void setRouteFinished(boolean routeFinished) {
        RouteMapGlobalvariables.routeFinished = routeFinished;
    }

    public static boolean isFromQR() {
        return isFromQR;
    }

    public static void setIsFromQR(boolean isFromQR) {
        RouteMapGlobalvariables.isFromQR = isFromQR;
    }

    public static String getLastAudioPlayed() {
        return lastAudioPlayed;
    }

    public static void setLastAudioPlayed(String lastAudioPlayed) {
        RouteMapGlobalvariables.lastAudioPlayed = lastAudioPlayed;
    }
}
