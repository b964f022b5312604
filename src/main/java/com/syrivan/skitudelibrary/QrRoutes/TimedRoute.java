/*
 * Holds one timed route with no logic beyond getters and setters: its id, name, the QR codes for
 * its start and end, an activation type kept as a string, and map points for start, end and
 * centre. Nothing is validated, so unset strings and points stay null and the id stays 0.
 */
package com.syrivan.skitudelibrary.QrRoutes;

import com.google.android.gms.maps.model.LatLng;

public class TimedRoute {
    int routeId;
    String routeName;
    String startQrCode;
    String endQrCode;
    /**
     * Stored and returned as a String; this class never converts it to a number.
     */
    String activationTypeIndex;

    public LatLng getTimedRouteStartPoint() {
        return timedRouteStartPoint;
    }

    public void setTimedRouteStartPoint(LatLng timedRouteStartPoint) {
        this.timedRouteStartPoint = timedRouteStartPoint;
    }

    public LatLng getTimedRouteEndPoint() {
        return timedRouteEndPoint;
    }

    public void setTimedRouteEndPoint(LatLng timedRouteEndPoint) {
        this.timedRouteEndPoint = timedRouteEndPoint;
    }

    public LatLng getTimedRouteCenterPoint() {
        return timedRouteCenterPoint;
    }

    public void setTimedRouteCenterPoint(LatLng timedRouteCenterPoint) {
        this.timedRouteCenterPoint = timedRouteCenterPoint;
    }

    /**
     * These are package-private like the fields above, so code in the same package can read or set
     * them directly without the accessors.
     */
    LatLng timedRouteStartPoint;
    LatLng timedRouteEndPoint;
    LatLng timedRouteCenterPoint;

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getStartQrCode() {
        return startQrCode;
    }

    public void setStartQrCode(String startQrCode) {
        this.startQrCode = startQrCode;
    }

    public String getEndQrCode() {
        return endQrCode;
    }

    public void setEndQrCode(String endQrCode) {
        this.endQrCode = endQrCode;
    }

    public String getActivationTypeIndex() {
        return activationTypeIndex;
    }

    public void setActivationTypeIndex(String activationTypeIndex) {
        this.activationTypeIndex = activationTypeIndex;
    }
}
