package com.syrivan.skitudelibrary.Routes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.Geofencing.PoligonGeofence;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.QrRoutes.GeofenceDialogOnFinish;
import com.syrivan.skitudelibrary.QrRoutes.QrScanDialog;
import com.syrivan.skitudelibrary.QrRoutes.TimedRoute;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TrackingActivities.Tracker;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * The tracker for a timed (virtual) route. The route is the pois "Route" row whose _id is the
 * "challengeId" argument: its path is drawn on the map, and its start and end QR codes and end
 * areas decide when the timing runs. Start asks for the start QR when the route has one (QrScan
 * then arms the countdown); the recording runs in RouteTrackingService as a "skimoRoute" tagged
 * with the challenge; it ends with the end QR, on entering an end area (routes that end on a
 * geofence, then GeofenceDialogOnFinish), or when the user abandons it.
 */
public class RouteMap extends Tracker {

    /**
     * Never null after onCreate. Its isEmpty check and the parseInt in loadRoute rely on this.
     */
    private String challengeId = "";
    private String routeType = "";
    private String title = "";
    private String argLayoutType = "";
    private boolean challengeUserJoined = false;
    /**
     * A non-numeric id leaves this empty default rather than null, so the getTimedRoute getters
     * used by the stop and start paths still have an object to call.
     */
    private TimedRoute timedRoute = new TimedRoute();
    /**
     * Stays empty when no route is loaded: drawRoute then draws no path and onMapReady skips the
     * camera move.
     */
    private ArrayList<LatLng> routePoints = new ArrayList<>();
    /**
     * Lets showFinish show its dialog or toast only once per run. startTracker resets it.
     */
    private boolean finishShown = false;
    /** Set from the moment the route is ended until a new one starts, so a late fix does not end it again. */
    private boolean routeEnded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            challengeId = args.getString("challengeId", "");
            routeType = args.getString("routeType", "");
            title = args.getString("title", "");
            argLayoutType = args.getString("layout_type", "");
            challengeUserJoined = args.getBoolean("challengeUserJoined");
        }
        if (challengeId == null) {
            challengeId = "";
        }

        // With no route service alive, flags left by an earlier run are cleared. A running route
        // keeps them, so onResume can still act on them.
        if (!isRouteRunning()) {
            RouteMapGlobalvariables.setRouteFinished(false);
            RouteMapGlobalvariables.setCountdownEnabled(false);
        }
        loadRoute();

        // The route track is named after the challenge, and the finish dialog links its standings.
        // Opened from the recording notification there is no challenge, and a running route keeps
        // the values it started with.
        if (!challengeId.isEmpty()) {
            SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
            prefs.putString("challengeTitle", title);
            prefs.putString("challengeUrl", "https://data.app-backend.example/getStandings.php?challenge_id=" + challengeId);
        }

        sendScreenNameToAnalytics("Challenges - Virtual Race");
    }

    /**
     * Route, end areas and path from the pois database. The id is a number, so it is the only
     * value the queries carry.
     */
    private void loadRoute() {
        int routeId;
        try {
            routeId = Integer.parseInt(challengeId);
        } catch (NumberFormatException e) {
            // An id that is not a number (for example "" when opened from the notification) loads
            // nothing. timedRoute and routePoints keep their defaults.
            return;
        }
        DataBaseHelperBratadexPois_Dynamic pois = DataBaseHelperBratadexPois_Dynamic.getInstance(context);
        // getTimedRoute first: it decides whether the route ends on a geofence, which the areas need.
        timedRoute = pois.getTimedRoute("SELECT * FROM Route WHERE _id = " + routeId);
        ArrayList<PoligonGeofence> areas = pois.getTimedRouteAreas("SELECT * FROM Area WHERE type = '" + PoligonGeofence.GEOFENCE_TYPE_RACEAREA + "'", Utils.getLang(context), context);
        // nodeOrder is cast so it sorts numerically: "10" comes after "9", not between "1" and
        // "2". The result is not kept; only the passed areas list is handed in.
        pois.getTimedRouteAreaNodes("SELECT * FROM AreaNode ORDER BY CAST(area_id AS INTEGER), CAST(nodeOrder AS INTEGER)", areas);
        // Same numeric cast, so the path follows the node order even past 9 nodes.
        routePoints = pois.loadRoutePointsFromDB("SELECT lat, lon FROM RouteNode WHERE route_id = " + routeId + " ORDER BY CAST(nodeOrder AS INTEGER)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (title != null && !title.isEmpty()) {
            activity.setTitle(title);
        }
        return v;
    }

    /**
     * The route's activity and layout replace the user's last ones.
     */
    @Override
    protected void setLayout() {
        super.setLayout();
        if (routeType != null && !routeType.isEmpty()) {
            // The route's activity replaces the last one the user chose, and its icon is shown to
            // match.
            trackTypeSelected = routeType;
            ImageView typeImage = (ImageView) view.findViewById(R.id.image_track_type);
            typeImage.setImageResource(Utils.getTrackTypeIcon(routeType, res, activity.getPackageName()));
        }
        if (argLayoutType != null && !argLayoutType.isEmpty()) {
            layout_type = argLayoutType;
            setCommonPartLayout();
        }
    }

    /**
     * The stop button offers to end the route (with the end QR when it has one) or to abandon it.
     */
    @Override
    public void setButtons() {
        super.setButtons();
        if (btnStop != null) {
            btnStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStopOptions();
                }
            });
        }
    }

    private void showStopOptions() {
        // A route that ends on a geofence ends inside its area, so it never asks for the end QR
        // even when one is set.
        final boolean needsEndQr = hasText(timedRoute.getEndQrCode()) && !RouteMapGlobalvariables.isEndedWithGeofence();
        CharSequence[] options = {
                getString(needsEndQr ? R.string.LAB_ROUTE_SCAN_END : R.string.ALERT_TRACKER_STOP_YES),
                getString(R.string.LAB_ROUTE_ABANDON),
                getString(R.string.LAB_CANCEL)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ALERT_TRACKER_STOP)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These indexes follow the options array: 0 ends, 1 abandons, and 2
                        // (cancel) only closes the dialog. Keep the two in step.
                        if (which == 0) {
                            if (needsEndQr) {
                                openQrScanDialog();
                            } else {
                                stopTracking();
                            }
                        } else if (which == 1) {
                            abandonRoute();
                        }
                    }
                }).show();
    }

    private void abandonRoute() {
        // Set first so a fix that arrives while stopping does not call onRouteEnded.
        routeEnded = true;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(trackerInfo);
        // Orders are sent with startService, which would start an idle service just to stop it,
        // hence the check.
        if (isRouteRunning()) {
            sendOrder("stopAndDelete");
        }
        // Abandoning shows no finish, and the cleared flag keeps onResume from showing one later.
        RouteMapGlobalvariables.setRouteFinished(false);
        resetTrackValues();
        setStartTrackUI();
    }

    private void openQrScanDialog() {
        Bundle args = new Bundle();
        args.putString("startQrCode", timedRoute.getStartQrCode());
        args.putString("endQrCode", timedRoute.getEndQrCode());
        QrScanDialog dialog = new QrScanDialog();
        dialog.setArguments(args);
        dialog.show(mainFM, "qrScanDialog");
    }

    /**
     * A route with a start QR is timed from the scan: the scan screen arms the countdown and
     * onResume starts it.
     */
    @Override
    public void startTracker() {
        // First press on a route with a start QR only opens the scanner. Once the scan arms the
        // countdown, onResume calls this again and it gets past here.
        if (hasText(timedRoute.getStartQrCode()) && !RouteMapGlobalvariables.isCountdownEnabled()) {
            openQrScanDialog();
            return;
        }
        // Cleared so the next onResume does not start again and does not show a stale finish.
        RouteMapGlobalvariables.setCountdownEnabled(false);
        RouteMapGlobalvariables.setRouteFinished(false);
        finishShown = false;
        routeEnded = false;
        super.startTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown is checked first: an armed start wins over a leftover finished flag.
        if (RouteMapGlobalvariables.isCountdownEnabled() && !isRouteRunning()) {
            startTracker();
        } else if (RouteMapGlobalvariables.isRouteFinished() && !isRouteRunning()) {
            // Ended while the screen was away (end area reached in the background).
            onRouteEnded();
        } else {
            setCronoAndUI();
        }
    }

    @Override
    public void startService(String type_notification) {
        Intent intent = new Intent(activity, RouteTrackingService.class);
        // type_notification is ignored. A route always records as "skimoRoute".
        intent.putExtra("notificationType", "skimoRoute");
        intent.putExtra("challengeId", challengeId);
        intent.putExtra("trackTypeSelected", trackTypeSelected);
        intent.putExtra("audioON", true);
        activity.startService(intent);
    }

    @Override
    public void stopService() {
        // Guarded because startService would create the service if none is running.
        if (isRouteRunning()) {
            Intent intent = new Intent(activity, RouteTrackingService.class);
            intent.putExtra("order", "stopForRoutes");
            intent.putExtra("trackTypeSelected", trackTypeSelected);
            activity.startService(intent);
        }
    }

    @Override
    public void pauseService() {
        if (isRouteRunning()) {
            sendOrder("pause");
        }
    }

    private void sendOrder(String order) {
        Intent intent = new Intent(activity, RouteTrackingService.class);
        intent.putExtra("order", order);
        activity.startService(intent);
    }

    /**
     * Ends the route: the service closes the track as a route (named after the challenge and
     * uploaded), with no save screen.
     */
    @Override
    protected void stopTracking() {
        // The service is told to stop before the screen resets. onRouteEnded does not wait for it.
        stopService();
        onRouteEnded();
    }

    private void onRouteEnded() {
        routeEnded = true;
        // Unregistered before the reset so a late tracker broadcast does not bring the running UI
        // back.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(trackerInfo);
        resetTrackValues();
        setStartTrackUI();
        showFinish();
    }

    private void showFinish() {
        // Cleared even when returning early, so onResume and ChangedLocation do not try to end the
        // route again.
        RouteMapGlobalvariables.setRouteFinished(false);
        // Dialogs and toasts need an attached fragment. If detached, the finish is dropped for
        // this run.
        if (finishShown || !isAdded()) {
            return;
        }
        finishShown = true;
        // Only a geofence finish opens the dialog with the challenge standings data. Any other end
        // shows a toast.
        if (RouteMapGlobalvariables.isEndedWithGeofence()) {
            Bundle args = new Bundle();
            args.putString("challengeId", challengeId);
            args.putString("title", title);
            args.putBoolean("challengeUserJoined", challengeUserJoined);
            GeofenceDialogOnFinish dialog = new GeofenceDialogOnFinish();
            dialog.setArguments(args);
            dialog.show(mainFM, "geofenceDialogOnFinish");
        } else {
            Toast.makeText(activity, R.string.AUDIO_ROUTE_ENDED, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setCronoAndUI() {
        if (isRouteRunning()) {
            btnStart.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
            if (trackerPaused) {
                setPausedTrackUI();
            } else {
                setRunningTrackUI();
            }
        } else {
            setStartTrackUI();
        }
    }

    private boolean isRouteRunning() {
        // Running state is read from whether the service exists, not from a field, so it holds
        // after the fragment is recreated.
        return Utils.isMyServiceRunning(RouteTrackingService.class, activity);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        drawRoute();
        // Zoom 15 on the first route point, only before a run. During a run the camera is left as
        // it is.
        if (map != null && !routePoints.isEmpty() && !isRouteRunning()) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(routePoints.get(0), 15));
        }
    }

    /**
     * Clearing the track also clears the map, so the route is drawn again.
     */
    @Override
    public void resetTrackValues() {
        super.resetTrackValues();
        drawRoute();
    }

    /**
     * The route path with its start and end, and the end areas of routes that end on a geofence.
     */
    private void drawRoute() {
        if (map == null) {
            return;
        }
        // A path needs at least two points. A single-point route gets no markers either.
        if (routePoints.size() > 1) {
            // zIndex 200 keeps the path above the end areas, which sit at 150.
            map.addPolyline(new PolylineOptions().addAll(routePoints).width(10).zIndex(200f)
                    .color(ContextCompat.getColor(context, R.color.secondary_accent_color)));
            map.addMarker(new MarkerOptions().position(routePoints.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.resource_rutainici)));
            map.addMarker(new MarkerOptions().position(routePoints.get(routePoints.size() - 1))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.resource_rutafinal)));
        }
        if (RouteMapGlobalvariables.isEndedWithGeofence()) {
            for (PoligonGeofence area : RouteMapGlobalvariables.getGeofenceArray()) {
                // A polygon needs at least 3 vertices. This is the same test the service uses, so
                // what is drawn matches what ends the route.
                if (area.isRouteEndArea() && area.getmLatLngArray() != null && area.getmLatLngArray().size() > 2) {
                    PolygonOptions polygon = new PolygonOptions().strokeWidth(2)
                            .strokeColor(ContextCompat.getColor(context, R.color.secondary_accent_color))
                            .fillColor(Color.argb(60, 255, 255, 255)).zIndex(150f);
                    for (LatLng node : area.getmLatLngArray()) {
                        polygon.add(node);
                    }
                    map.addPolygon(polygon);
                }
            }
        }
    }

    /**
     * The tracker draws its line only for the plain tracking service; for a route it is redrawn
     * here on each fix.
     */
    @Override
    @Subscribe
    public void ChangedLocation(EventBusEvents.LocationChanged event) {
        super.ChangedLocation(event);
        boolean running = isRouteRunning();
        if (map != null && !trackerPaused && running) {
            // The whole line is removed and drawn again on each fix, not extended.
            removePolylines();
            drawPolyLine();
        } else if (!running && !routeEnded && RouteMapGlobalvariables.isRouteFinished()) {
            // The service ended the route itself on reaching an end area.
            onRouteEnded();
        }
    }

    private static boolean hasText(String s) {
        // The literal text "null" counts as no value, the same as null or empty.
        return s != null && !s.isEmpty() && !s.equals("null");
    }
}
