/*
 * Draws navigation state through its own fields and the CustomLayerMap fields it inherits (map,
 * zoom, mapMode, slopeLiftsLines and the route arrays). Data arrives in EventBus events handled on
 * the main thread, possibly before the map is ready, so each drawing step checks map and
 * onMapReady draws the lines and any route already received. The route is kept as the service's
 * JSON in routeObject and redrawn in full each time, with currentStep deciding which stages are
 * grey. Accelerometer and magnetometer readings give a compass heading that rotates the camera in
 * heading mode and is posted back to the service.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrivan.skitudelibrary.EventBusEvents;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Maps.CustomLayerMap;
import com.syrivan.skitudelibrary.POIs.ItemLine;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The running navigation screen that PreNavigator opens. It starts NavigatorService with
 * notificationType "navigator" and shows what the service reports on the EventBus: the slopes and
 * lifts, the route on the map, the list of stages (Directions_Adapter; done stages grey, the
 * current one bold) and the user's position. Buttons ask the service to repeat the last
 * indication, recalculate the route or stop. Leaving the screen keeps the guidance running; the
 * notification or the stop button ends it.
 */
public class Navigator extends CustomLayerMap implements OnMapReadyCallback, SensorEventListener {

    /**
     * Minimum milliseconds between SetCurrentHeading posts; currentHeading itself updates on every
     * reading.
     */
    private static final long HEADING_POST_INTERVAL = 1000;

    private MapView mapView;
    private ListView directionsList;
    private TextView messageText;

    /**
     * Stages last reported by the service; currentStep is the index of the stage in progress and
     * also tells drawRoute which stages to grey.
     */
    private List<Direction> directions;
    private int currentStep = 0;
    private JSONObject routeObject;
    /**
     * Lines and markers of the current route drawing, kept so the next drawRoute can remove them
     * before drawing again.
     */
    private final ArrayList<Polyline> routeLines = new ArrayList<>();
    private final ArrayList<Marker> routeMarkers = new ArrayList<>();
    /**
     * Set after the first camera fit so later redraws leave the camera alone; cleared when a new
     * route arrives or the user recalculates.
     */
    private boolean routeFitted = false;
    /**
     * Lives on the fragment instance, so returning to this screen from the back stack does not
     * start the service again.
     */
    private boolean serviceStarted = false;

    private SensorManager sensorManager;
    /**
     * Latest raw sensor readings; a heading is computed only once both have arrived.
     */
    private float[] gravity;
    private float[] geomagnetic;
    private float currentHeading = 0;
    private long lastHeadingPost = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoom = 16;
        // The demo route is elsewhere than the user, so the camera only follows real navigation.
        mapMode = Globalvariables.isNavigatorDemo() ? MAP_MODE_STATIC : MAP_MODE_FOLLOW_GPS;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sendScreenNameToAnalytics("Tools - Navigator");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused when the fragment comes back, so the MapView, buttons and
        // listeners are not set up twice.
        if (view == null) {
            view = inflater.inflate(R.layout.navigator, container, false);
            mapView = (MapView) view.findViewById(R.id.mapview);
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);

            directionsList = (ListView) view.findViewById(R.id.list_directions);
            messageText = (TextView) view.findViewById(R.id.text_navigator_message);

            view.findViewById(R.id.button_navigator_replay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button sends its order to NavigatorService through sendOrder.
                    sendOrder("playIndicationsFromReplay");
                }
            });
            view.findViewById(R.id.button_navigator_recalculate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageText.setVisibility(View.GONE);
                    // Clearing routeFitted lets the recalculated route fit the camera again.
                    routeFitted = false;
                    sendOrder("recalculate");
                }
            });
            view.findViewById(R.id.button_navigator_stop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendOrder("stop");
                    // Stop ends the guidance and leaves the screen.
                    popBackStack();
                }
            });
            view.findViewById(R.id.buttonMyPosition).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-applies the current map mode, then centres on the last known location
                    // when there is one.
                    changeMapGpsFollowingMode(mapMode);
                    Location location = Globalvariables.getmLastLocation();
                    if (location != null) {
                        setMapCenterTo(location.getLatitude(), location.getLongitude());
                    }
                }
            });
            setButtons();
            Utils.setFontToViewOpenSansRegular(context, view);
        }
        activity.setTitle(R.string.LAB_NAVIGATOR);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop only, so events posted while the screen is stopped do
        // not reach it.
        EventBus.getDefault().register(this);
        // Started once per screen: a start with "navigator" reloads the graph and the route.
        if (!serviceStarted) {
            Intent intent = new Intent(activity, NavigatorService.class);
            intent.putExtra("notificationType", "navigator");
            activity.startService(intent);
            serviceStarted = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // A heading needs both sensors; on a device lacking either, no heading is computed and
        // currentHeading stays 0.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null && magnetic != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Removes this listener from both sensors at once.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null when onCreateView never ran.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * An intent with "order" reaches the running service; startService also starts it if it is not
     * running.
     */
    private void sendOrder(String order) {
        Intent intent = new Intent(activity, NavigatorService.class);
        intent.putExtra("order", order);
        activity.startService(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets up the base map and custom tiles, then draws what events delivered before the map
        // existed.
        carregarMapa(googleMap, true);
        createTileProvider();
        drawMapLines();
        if (routeObject != null) {
            drawRoute();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetNavigatorUi(EventBusEvents.SetNavigatorUi event) {
        // A new start of the service sends the graph again; the lines drawn before go first.
        for (ItemLine line : slopeLiftsLines) {
            if (line.line != null) {
                line.line.remove();
                line.line = null;
            }
        }
        // A null list in the event keeps the previous lines or slopes, but the segments are always
        // replaced, even with null.
        if (event.slopeLiftsLines != null) {
            slopeLiftsLines = event.slopeLiftsLines;
        }
        slopesLiftsRoutesSegments = event.arraySlopesLiftsSegments;
        if (event.arraySlopesLifts != null) {
            slopesLiftsRoutes = event.arraySlopesLifts;
        }
        // Without a map the new lines are drawn later by onMapReady.
        if (map != null) {
            drawMapLines();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDirectionsList(EventBusEvents.UpdateDirectionsList event) {
        // Only the list is refreshed here; the route colours change on PrintDirectionsOnMap or
        // RedrawTracks.
        directions = event.directionList;
        currentStep = event.currentStep;
        showDirections();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrintDirectionsOnMap(EventBusEvents.PrintDirectionsOnMap event) {
        // A new route is fitted once more and any not-found message is cleared.
        routeObject = event.directionsObject;
        routeFitted = false;
        messageText.setVisibility(View.GONE);
        drawRoute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedrawTracks(EventBusEvents.RedrawTracks event) {
        directions = event.getDirectionList();
        currentStep = event.getCurrentStep();
        // Redraws with the new currentStep so stages just passed turn grey.
        drawRoute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCurrentLocation(EventBusEvents.UpdateCurrentLocation event) {
        Location location = event.myLocation;
        // In demo mode the reported position is not the user's, so the camera stays put.
        if (map == null || location == null || Globalvariables.isNavigatorDemo()) {
            return;
        }
        CameraPosition.Builder position = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(zoom);
        // In any other map mode the camera is not moved.
        if (mapMode == MAP_MODE_FOLLOW_GPS) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position.build()));
        } else if (mapMode == MAP_MODE_FOLLOW_GPS_HEADING) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position.bearing(currentHeading).build()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowNotFoundRouteMessage(EventBusEvents.ShowNotFoundRouteMessage event) {
        messageText.setText(R.string.LAB_NAVIGATOR_ROUTE_NOT_FOUND);
        messageText.setVisibility(View.VISIBLE);
        if (map != null) {
            // Marks the requested destination with the route-end icon; this marker is not in
            // routeMarkers, so drawRoute never removes it.
            map.addMarker(new MarkerOptions().position(new LatLng(event.getLat(), event.getLon()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.resource_rutafinal)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationStop(EventBusEvents.NotificationStop event) {
        // isAdded keeps a fragment that is no longer attached from popping the back stack.
        if (isAdded()) {
            popBackStack();
        }
    }

    /**
     * State 0 draws a stage already done in grey, 2 the current one in bold, 1 the ones ahead.
     */
    private void showDirections() {
        if (directions == null || directionsList == null) {
            return;
        }
        // The Direction objects are shared with the event, so their state is set in place.
        // Example: currentStep 2 with 4 stages gives states 0, 0, 2, 1.
        Direction[] stages = directions.toArray(new Direction[0]);
        for (int i = 0; i < stages.length; i++) {
            stages[i].state = i < currentStep ? 0 : (i == currentStep ? 2 : 1);
        }
        directionsList.setAdapter(new Directions_Adapter(activity, R.layout.list_item_direction, stages));
        // A currentStep outside the list still sets states (-1 makes all 1, past the end makes all
        // 0) but does not scroll.
        if (currentStep >= 0 && currentStep < stages.length) {
            directionsList.setSelection(currentStep);
        }
    }

    /**
     * Each stage of the route carries its points as a flat list of latitude, longitude pairs. Done
     * stages are drawn grey, the rest in the route colour; the camera fits the whole route once.
     */
    private void drawRoute() {
        if (map == null || routeObject == null) {
            return;
        }
        // All earlier route lines and markers go first, so each call draws the route from scratch.
        for (Polyline line : routeLines) {
            line.remove();
        }
        routeLines.clear();
        for (Marker marker : routeMarkers) {
            marker.remove();
        }
        routeMarkers.clear();

        // The service's JSON holds a "stage" array whose items carry "points"; with no stages the
        // old route is still removed and nothing new is drawn.
        JSONArray stages = routeObject.optJSONArray("stage");
        if (stages == null || stages.length() == 0) {
            return;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        LatLng first = null, last = null;
        int routeColor = ContextCompat.getColor(context, R.color.map_polyline);
        for (int i = 0; i < stages.length(); i++) {
            JSONObject stage = stages.optJSONObject(i);
            // A stage without points is skipped but keeps its index, so currentStep still lines up
            // with the stage list.
            JSONArray points = stage != null ? stage.optJSONArray("points") : null;
            if (points == null) {
                continue;
            }
            PolylineOptions options = new PolylineOptions().width(12).zIndex(400f)
                    .color(i < currentStep ? Color.GRAY : routeColor);
            // p + 1 < length drops a trailing unpaired value; example: 5 numbers give 2 points.
            for (int p = 0; p + 1 < points.length(); p += 2) {
                LatLng point = new LatLng(points.optDouble(p), points.optDouble(p + 1));
                options.add(point);
                bounds.include(point);
                if (first == null) {
                    first = point;
                }
                last = point;
            }
            routeLines.add(map.addPolyline(options));
        }
        // No stage had points, so there is nothing to mark or fit.
        if (first == null) {
            return;
        }
        routeMarkers.add(map.addMarker(new MarkerOptions().position(first)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.resource_rutainici))));
        routeMarkers.add(map.addMarker(new MarkerOptions().position(last)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.resource_rutafinal))));
        // newLatLngBounds with 100 px padding can throw when the map view has not been laid out
        // yet; the exception is only logged.
        if (!routeFitted) {
            routeFitted = true;
            try {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Compass heading from the accelerometer and magnetometer, as on the tracker. It turns the
     * camera in heading mode and goes to the service at most once a second.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each reading replaces only its own sensor's latest values.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = sensorEvent.values;
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = sensorEvent.values;
        }
        if (gravity != null && geomagnetic != null) {
            float[] rotation = new float[9];
            float[] inclination = new float[9];
            // getRotationMatrix returns false when the readings cannot give an orientation, for
            // example in free fall; no heading is computed then.
            if (SensorManager.getRotationMatrix(rotation, inclination, gravity, geomagnetic)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotation, orientation);
                // orientation[0] is the azimuth in radians from -π to π, so currentHeading ranges
                // from -180 to 180 degrees, with 0 at magnetic north.
                currentHeading = (float) Math.toDegrees(orientation[0]);
                long now = System.currentTimeMillis();
                // Example: readings every 200 ms post about one heading per second;
                // lastHeadingPost starts at 0, so the first reading posts at once.
                if (now - lastHeadingPost > HEADING_POST_INTERVAL) {
                    lastHeadingPost = now;
                    EventBus.getDefault().post(new EventBusEvents.SetCurrentHeading(currentHeading));
                }
            }
        }
    }
}
