/*
 * Loads a ski area's slopes, lifts or routes from local databases and draws them on a Google map,
 * and renders recorded tracks. getSlopesLiftsLines fills the installation, node, line and segment
 * collections. carregarMapa binds the map once, and drawMapLines then adds the lines and installs
 * the click handler that picks the nearest segment. The highlighted line, its marker and the
 * current tile url are fields shared between the click handler, the reset method and the layer
 * button, so a selection must be reset before the next one is made. The track methods decode JSON
 * or database points into polylines and start and end markers on the same map.
 */
package com.syrivan.skitudelibrary.Maps;

import android.Manifest;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.CustomMarkers.IconGenerator;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexTracking;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.PermissionsHelper;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.POIs.InstalationItem;
import com.syrivan.skitudelibrary.POIs.ItemLine;
import com.syrivan.skitudelibrary.POIs.ItemPisteNode;
import com.syrivan.skitudelibrary.POIs.LayerItem;
import com.syrivan.skitudelibrary.POIs.POIDetails;
import com.syrivan.skitudelibrary.POIs.PointSegment;
import com.syrivan.skitudelibrary.POIs.Segment;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.TrackDetail.SpeedStyle;
import com.syrivan.skitudelibrary.TrackingActivities.PointTrack;
import com.syrivan.skitudelibrary.Utils.Utils;
import com.syrivan.skitudelibrary.Utils.UtilsMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.PolyUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base fragment for map screens; nearly every drawing method checks map for null or assumes
 * carregarMapa has already stored it.
 */
public class CustomLayerMap extends BratadexFragment {

    /**
     * Follow-mode values kept in mapMode; which icon each one shows is decided in
     * UtilsMap.changeMapModeIcon.
     */
    protected static final int MAP_MODE_STATIC = 1;
    protected static final int MAP_MODE_FOLLOW_GPS = 2;
    protected static final int MAP_MODE_FOLLOW_GPS_HEADING = 3;


    protected GoogleMap map;
    protected View view;
    /**
     * Piste id of the segment nearest the last map click; it is only set inside onMapClick.
     */
    protected int idPistaClicada = 0;
    /**
     * Start node of the nearest clicked segment, used both for the distance test and as the marker
     * position.
     */
    protected ItemPisteNode nearestPoint;
    /**
     * Segments keyed by the index of their first node in slopesLiftsRoutesNodes, so keys skip the
     * indexes where one piste ends and the next begins.
     */
    protected SparseArray<Segment> slopesLiftsRoutesSegments;
    protected DataBaseHelperBratadexPois_Dynamic poisDbHelper;
    protected ArrayList<InstalationItem> slopesLiftsRoutes = new ArrayList<>();
    /**
     * Node order matters: segments are only built between neighbouring entries that share a piste
     * id.
     */
    protected List<ItemPisteNode> slopesLiftsRoutesNodes;

    /**
     * Starts in static mode; a map click sets it from changeMapGpsFollowingMode(-1).
     */
    protected int mapMode = MAP_MODE_STATIC;
    protected boolean filterActivities = false;
    protected Double lat = 0.0, lon = 0.0;
    protected int zoom = 14;

    //Layer
    protected ImageButton buttonLayers;
    protected LayerItem layerItem;
    /**
     * Current tile template, swapped between the topographic and satellite urls by the layer
     * button and read by createTileProvider.
     */
    protected String url = "";
    /**
     * The single overlay currently added; createTileProvider removes it before adding a
     * replacement.
     */
    protected TileOverlay tileOverlay = null;
    protected boolean centerMapWhite = true;
    /**
     * True while the topographic layer is shown; the layer button reads it to decide which layer
     * to switch to.
     */
    protected boolean TerrainMap = true;

    /**TrackingMap**/
    protected LatLng firstTrackPointGM = null;
    /**
     * Set together with firstTrackPointGM by readTrackNotProcessed, so when the first point is set
     * this one is set too.
     */
    protected LatLng lastTrackPointGM = null;

    /**
     * Each ItemLine holds its PolylineOptions and, once drawMapLines has run, the Polyline added
     * to the map.
     */
    protected ArrayList<ItemLine> slopeLiftsLines = new ArrayList<>();
    /**
     * Marker of the current selection; resetSlopeLiftSelection removes it and sets it back to
     * null.
     */
    protected Marker markerPistaSeleccionada;
    /**
     * Line highlighted by the last click; its width is doubled while selected and halved again on
     * reset.
     */
    protected ItemLine pistaSeleccionada;
    protected ImageView buttonReturnCenter;

    /**
     * The season read from preferences picks the content: in winter, slopes then lifts; in any
     * other season, routes then lifts. Each later database call is passed the lists built so far,
     * so lift nodes come after slope or route nodes. The segments are built last, from the
     * finished node list.
     */
    protected void getSlopesLiftsLines() {
        String seasonMode = SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter");

        poisDbHelper = DataBaseHelperBratadexPois_Dynamic.getInstance(context);
        slopesLiftsRoutesNodes = new ArrayList<>();

        // Read first because the winter slope lines and all lift lines are styled from this layer
        // data.
        layerItem = poisDbHelper.getLayersFromDatabase();

        if (seasonMode.equals("winter")) {
            // Map of open installations, passed to the slope and lift loaders so each item can
            // carry its open state.
            Map<Integer, Integer> openInstalationsReferences = DataBaseHelperBratadexRTDATA.getInstance(context).getOpenInstalationsReferences();

            slopesLiftsRoutes = poisDbHelper.getSlopesFromDatabase(context, seasonMode, openInstalationsReferences);
            slopesLiftsRoutesNodes = poisDbHelper.getSlopesNodesFromDatabase(slopesLiftsRoutes);
            slopeLiftsLines = poisDbHelper.getSlopesLines(context, layerItem);

            slopesLiftsRoutes = poisDbHelper.getLiftsFromDatabase(context, seasonMode, openInstalationsReferences, slopesLiftsRoutes);
            slopesLiftsRoutesNodes = poisDbHelper.getLiftsNodesFromDatabase(slopesLiftsRoutes, slopesLiftsRoutesNodes);
            slopeLiftsLines = poisDbHelper.getLiftsLines(context, slopeLiftsLines, layerItem);
        } else {
            slopesLiftsRoutesNodes = poisDbHelper.getRoutesFromDatabase(activity, slopesLiftsRoutes, slopesLiftsRoutesNodes);
            slopeLiftsLines = poisDbHelper.getRoutesLines(context, slopeLiftsLines);
            Map<Integer, Integer> openInstalationsReferences = DataBaseHelperBratadexRTDATA.getInstance(context).getOpenInstalationsReferences();

            slopesLiftsRoutes = poisDbHelper.getLiftsFromDatabase(context, seasonMode, openInstalationsReferences, slopesLiftsRoutes);
            slopesLiftsRoutesNodes = poisDbHelper.getLiftsNodesFromDatabase(slopesLiftsRoutes, slopesLiftsRoutesNodes);
            slopeLiftsLines = poisDbHelper.getLiftsLines(context, slopeLiftsLines, layerItem);
        }

        // Must run after every node list has been filled, because segments only join consecutive
        // nodes.
        slopesLiftsRoutesSegments = makeSlopesLiftsSegments(slopesLiftsRoutesNodes);
    }

    /**
     * Only the first call binds the map; later calls with any map do nothing. It centres the
     * camera, chooses the base map type and turns on the location dot when fine location is
     * granted. It does not add the tile overlay itself.
     */
    public void carregarMapa(GoogleMap gMap, boolean isGestureEnabled) {
        if (map == null) {
            map = gMap;

            // A zero latitude or longitude counts as unset and is replaced by the resort
            // coordinates stored as strings in preferences; a stored value that is not a number
            // makes Double.valueOf throw.
            if (lat == 0.0 || lon == 0.0){
                lat = Double.valueOf(SharedPreferencesHelper.getInstance(context).getString("resortLat", "0.0"));
                lon = Double.valueOf(SharedPreferencesHelper.getInstance(context).getString("resortLng", "0.0"));
            }

            // Uses the zoom field, 14 unless setZoom changed it first.
            setMapCenterTo(lat, lon);

            if (!isGestureEnabled) {
                map.getUiSettings().setAllGesturesEnabled(false);
            }

            // The topographic url is the default layer, matching TerrainMap being true.
            if (layerItem != null) {
                url = layerItem.getTopo_layer_url();
            }

            //If device has google play services is able to display the map
            int googlePlayStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            // Map type is only set when Play services report success; otherwise the map keeps its
            // default type.
            if (googlePlayStatus == ConnectionResult.SUCCESS) {
                // With a connection and a tile url, the base map is hidden (MAP_TYPE_NONE) so the
                // custom tiles are all that shows; otherwise the built-in terrain map is used.
                if (Utils.isInternetActive(context) && (url != null && !url.isEmpty())) {
                    map.setMapType(GoogleMap.MAP_TYPE_NONE);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                TerrainMap = true;
            }

            //Activate my position pointer
            if (PermissionsHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity)) {
                // Only the location dot is enabled; the built-in button is turned off below, so
                // recentring is handled elsewhere.
                map.setMyLocationEnabled(true);
            }

            //Disabling built-in my location button
            map.getUiSettings().setMyLocationButtonEnabled(false);

        }
    }


    /**
     * Wires the layer button as a toggle. Each press flips TerrainMap, restyles the button, loads
     * the matching url from layerItem and rebuilds the tile overlay. Nothing happens before the
     * map is bound or when Play services are unavailable.
     */
    protected void setButtons() {

        buttonLayers = view.findViewById(R.id.buttonLayers);
        //Map layer button
        if (buttonLayers != null) {
            buttonLayers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map != null) {

                        int googlePlayStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(CustomLayerMap.this.getActivity());
                        if (googlePlayStatus == ConnectionResult.SUCCESS) {
                            int padding = UtilsMap.getdpAsPixels(context);
                            // TerrainMap false means satellite is showing, so this branch switches
                            // back to topographic.
                            if (!TerrainMap) {
                                //Comprobem si hi ha internet per mostrar el mapa de google o no, sino li posem el mapa per defecte que te installat.
                                TerrainMap = true;
                                buttonLayers.setImageResource(R.drawable.button_changelayer);
                                buttonLayers.setBackgroundResource(R.drawable.button_map_white);
                                buttonLayers.setPadding(padding, padding, padding, padding);

                                if (layerItem != null) {
                                    url = layerItem.getTopo_layer_url();
                                }
                                // Same rule as in carregarMapa: custom tiles replace the base map
                                // only when online and the url is not empty.
                                if (Utils.isInternetActive(context) && (url != null && !url.isEmpty())) {
                                    map.setMapType(GoogleMap.MAP_TYPE_NONE);
                                } else {
                                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                }

                                //Creem el tile provider amb la capa topografica
                                createTileProvider();
                            } else {
                                // Switching to satellite: the built-in satellite map is the
                                // fallback when no custom satellite url can be used.
                                TerrainMap = false;
                                buttonLayers.setImageResource(R.drawable.icon_layer_active);
                                buttonLayers.setBackgroundResource(R.drawable.button_map_blue);
                                buttonLayers.setPadding(padding, padding, padding, padding);
                                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                                if (layerItem != null) {
                                    url = layerItem.getSatellite_layer_url();
                                }
                                // MAP_TYPE_NONE overrides the satellite type set just above,
                                // leaving only the custom tiles visible.
                                if (Utils.isInternetActive(context) && (url != null && !url.isEmpty())) {
                                    map.setMapType(GoogleMap.MAP_TYPE_NONE);
                                } else {
                                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                }

                                //Creem el tile provider amb la capa de satel·lit
                                createTileProvider();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds an overlay of 256x256 tiles fetched from url. Each call replaces the overlay kept in
     * tileOverlay with the new one.
     */
    protected void createTileProvider() {

        // With no url the old overlay is removed and no new one is added, so the map falls back to
        // the base type chosen by the caller.
        if (url != null && !url.isEmpty()) {
            TileProvider tileProvider = new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int z) {
                    // Rewrites the shared url field itself, so after the first tile request the
                    // field holds the %d form and the next replacements find nothing to change.
                    url = url.replace("{z}", "%d");
                    url = url.replace("{x}", "%d");
                    url = url.replace("{y}", "%d");

                    // Arguments go in z, x, y order. This only places them correctly if the
                    // template lists its placeholders in that same order, as in
                    // .../{z}/{x}/{y}.png.
                    String s = String.format(url, z, x, y);
                    URL urlLayer = null;
                    try {
                        urlLayer = new URL(s);
                    } catch (MalformedURLException e) {
                        throw new AssertionError(e);
                    }

                    return urlLayer;
                }
            };

            // Removing before adding keeps a single overlay, so repeated layer toggles do not
            // stack tiles.
            if (tileOverlay != null) {
                tileOverlay.remove();
            }
            tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
        } else {
            // Clearing the cache after removal drops tiles downloaded for the old url.
            if (tileOverlay != null) {
                tileOverlay.remove();
                tileOverlay.clearTileCache();
            }
        }
    }

    /**
     * Moves the camera at once, without animation, at the current zoom field; before the map is
     * bound the call has no effect.
     */
    public void setMapCenterTo(double latitude, double longitude) {
        Log.i("POISFRAGMENTMAP", "setMapCenterTo: ");
        LatLng coordinates = new LatLng(latitude, longitude);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(coordinates, zoom);
        if (map != null) {
            map.moveCamera(update);
        }
    }


    /**
     * Drawing POI Lines menthod
     */
    public void drawMapLines() {
        //S'agafen els punts de les pistes de la bbdd i es dibuixen al mapa. La idPista nomes es asigna en el onclick
        for (int i = 0; i < slopeLiftsLines.size(); i++) {
            if (map != null) {
                if (slopeLiftsLines.size() > 0){
                    slopeLiftsLines.get(i).line = map.addPolyline(slopeLiftsLines.get(i).lineOptions);
                }
            }
        }
        configureSlopesLiftsSelection();
    }

    //Function to create segments from the list of slopes-lift-routes Points
    public SparseArray<Segment> makeSlopesLiftsSegments(List<ItemPisteNode> slopesLiftsNodes) {
        // Walks each pair of neighbouring nodes and keeps the pair only when both share a piste
        // id. With ids [5,5,5,7,7] the segments get keys 0, 1 and 3; the pair at index 2 joins two
        // different pistes and is skipped. An empty or single-node list gives an empty array.
        SparseArray<Segment> slopeLiftSegments = new SparseArray<>();
        for (int i = 0; i < slopesLiftsNodes.size() - 1; i++) {
            int idPista = slopesLiftsNodes.get(i).getIdPiste();
            if (idPista == slopesLiftsNodes.get(i + 1).getIdPiste()) {
                Segment slopeSegment = new Segment();
                slopeSegment.setA(slopesLiftsNodes.get(i));
                slopeSegment.setB(slopesLiftsNodes.get(i + 1));
                // Keying by node index keeps keys unique even though many segments belong to one
                // piste.
                slopeLiftSegments.put(i, slopeSegment);
            }
        }
        return slopeLiftSegments;
    }

    /**
     * Installs the single map click handler that finds the segment closest to the tap, highlights
     * its whole piste, adds a marker with an info window and zooms the camera to the line. It does
     * nothing before the map is bound.
     */
    public void configureSlopesLiftsSelection() {
        if (map != null) {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    if (slopesLiftsRoutesSegments != null) {
                        // A tap leaves any GPS-follow mode, so the camera move below is not
                        // overridden by location updates.
                        changeMapGpsFollowingMode(-1);
                        // Must run before the new selection is stored, since the reset works on
                        // the previously highlighted line and marker.
                        resetSlopeLiftSelection();
                        pistaSeleccionada = new ItemLine();
                        nearestPoint = new ItemPisteNode();
                        // The best distance starts at ResortMap.DISTANCIA_MINIMA, so only segments
                        // scoring below that threshold can be chosen; if none does, nearestPoint
                        // stays the fresh empty node.
                        double distanciaMinima = ResortMap.DISTANCIA_MINIMA, diff;
                        PointSegment pointSegment = new PointSegment(point.latitude, point.longitude);
                        for (int i = 0; i < slopesLiftsRoutesSegments.size(); i++) {
                            // A SparseArray is walked by position, with keyAt giving the real key,
                            // because the keys have gaps.
                            Segment currentSegment = slopesLiftsRoutesSegments.get(slopesLiftsRoutesSegments.keyAt(i));
                            diff = isLineSegment(currentSegment, pointSegment);
                            // A strict less-than keeps the first segment found when two score the
                            // same.
                            if (diff < distanciaMinima) {
                                idPistaClicada = currentSegment.getA().getIdPiste();
                                nearestPoint = currentSegment.getA();
                                distanciaMinima = diff;

                            }
                        }

                        // The second check measures from the tap to the segment's start node, not
                        // to the closest point on it, so a long segment can be rejected even when
                        // its score was lowest.
                        double distance = Utils.distanceBetween(point.latitude, point.longitude, nearestPoint.getLat(), nearestPoint.getLon());
                        if (distance < 200) {
                            boolean findPista = false;
                            ItemLine itemLine;
                            Polyline highlightedSlope = null;
                            //Highlight track on the map
                            for (int i = 0; !findPista && i < slopeLiftsLines.size(); i++) {
                                itemLine = slopeLiftsLines.get(i);
                                // The first line with the clicked piste id is highlighted and the
                                // search stops.
                                if (itemLine.getIdPista() == idPistaClicada) {
                                    pistaSeleccionada = itemLine;
                                    highlightedSlope = pistaSeleccionada.line;
                                    // The colour is only changed when render_lift_slopes is
                                    // non-zero; otherwise the line keeps its colour and is only
                                    // widened and raised.
                                    if (layerItem.getRender_lift_slopes() != 0) {
                                        //In the case of lift_slopes lines have only the outline, we change the color
                                        pistaSeleccionada.line.setColor(ContextCompat.getColor(context, R.color.highlight_slope));
                                    }
                                    pistaSeleccionada.line.setVisible(true);
                                    pistaSeleccionada.line.setZIndex(2.0f);
                                    // The width is doubled here and halved in
                                    // resetSlopeLiftSelection, so each highlight must be followed
                                    // by exactly one reset to keep the original width.
                                    float ampleActual = pistaSeleccionada.line.getWidth();
                                    pistaSeleccionada.line.setWidth(ampleActual * 2);
                                    findPista = true;
                                }
                            }

                            if (findPista) {
                                InstalationItem poiFounded = getPoiItemById(slopesLiftsRoutes, idPistaClicada);
                                if (poiFounded != null) {
                                    //Add the marker with the slope info, a onInfoWindowClickListener to show the details
                                    int state = poiFounded.getState();
                                    String title = poiFounded.getName();
                                    // The open or closed state only counts when the navigator flag
                                    // for the current season is on, reading the season with winter
                                    // as its default.
                                    boolean showState = (Globalvariables.hasNavigatorWinter() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter")) ||
                                            (Globalvariables.hasNavigatorSummer() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("summer"));
                                    // The closed suffix appears only when opening state is
                                    // considered and the installation state is 0.
                                    if (showState && Globalvariables.isConsiderOpeningState() && state == 0) {
                                        title += " (" + getString(R.string.closed) + ")";
                                    }
                                    BitmapDescriptor icon;
                                    try {
                                        // Any exception while adding the marker or popup is
                                        // swallowed, leaving the line highlighted without a
                                        // marker.
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.poi_selected_trans);
                                        markerPistaSeleccionada = map.addMarker(new MarkerOptions()
                                                .position(new LatLng(nearestPoint.getLat(), nearestPoint.getLon()))
                                                .title(title)
                                                .icon(icon));

                                        // The adapter and click listener are replaced on every
                                        // selection so they carry this installation's state and
                                        // item.
                                        map.setInfoWindowAdapter(new PopupAdapter(LayoutInflater.from(getActivity().getApplicationContext()), state));
                                        map.setOnInfoWindowClickListener(new PopupListener(poiFounded));
                                        markerPistaSeleccionada.showInfoWindow();
                                        // Runs after the info window is shown so the camera frames
                                        // the whole highlighted line.
                                        moveToBounds(highlightedSlope);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds bounds from every vertex of the line and animates to them with 40 pixels of padding;
     * a null line leaves the camera unchanged.
     */
    private void moveToBounds(Polyline pistaHighLighted) {
        if (pistaHighLighted != null) {
            LatLngBounds.Builder bc = new LatLngBounds.Builder();

            for (int i = 0; i < pistaHighLighted.getPoints().size(); i++) {
                bc.include(pistaHighLighted.getPoints().get(i));
            }
            int paddding = 40;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bc.build(), paddding);
            map.animateCamera(cu);
        }
    }


    /**
     * Plain Euclidean distance in degrees, treating lat and lon as flat x and y.
     */
    double distance(PointSegment p1, PointSegment p2) {
        return Math.sqrt(Math.pow((p2.lat - p1.lat), 2) + Math.pow((p2.lon - p1.lon), 2));
    }

    double dotProduct(PointSegment p1, PointSegment p2) {
        return p1.lat * p2.lat + p1.lon * p2.lon;
    }

    /**
     * Scores how far a point lies from a segment, by projecting it onto the segment and clamping
     * the projection to the two ends. The result is the flat degree distance times 10000; a null
     * segment scores 100000.
     */
    double isLineSegment(Segment segment, PointSegment point) {
        double diff = 100000;
        if (segment != null) {
            // Vector from A to B, and below, the vector from A to the tap; their dot product over
            // the squared length gives the projection parameter.
            PointSegment aToB = new PointSegment(segment.b.lat - segment.a.lat, segment.b.lon - segment.a.lon);
            PointSegment aToPoint = new PointSegment(point.lat - segment.a.lat, point.lon - segment.a.lon);
            double bLengthSquare = dotProduct(aToB, aToB);
            double dot = dotProduct(aToPoint, aToB);
            // A zero-length segment makes param NaN, but then dot is 0 too, so the first branch is
            // taken and param is never used.
            double param = dot / bLengthSquare;

            PointSegment a = new PointSegment(segment.a.getLat(), segment.a.getLon());
            PointSegment b = new PointSegment(segment.b.getLat(), segment.b.getLon());
            double distance;
            // A dot of zero or less means the projection falls before A, so A is the closest
            // point.
            if (dot <= 0) {
                distance = distance(point, a);
            } else if (bLengthSquare <= dot) {
                // Dot at least the squared length means the projection falls past B.
                distance = distance(point, b);
            } else {
                // Example: A=(0,0), B=(0,0.001), tap=(0.0005,0.0005) gives dot=5e-7 and length
                // squared=1e-6, so param=0.5 and proj=(0,0.0005). The distance is 0.0005, which
                // scores 5.
                PointSegment proj = new PointSegment(segment.a.lat + param * aToB.lat,
                        segment.a.lon + param * aToB.lon);
                distance = distance(point, proj);
            }

            diff = distance * 10000;
        }

        return diff;
    }


    /**
     * Linear search returning the first installation with the id, or null when none matches.
     */
    public InstalationItem getPoiItemById(ArrayList<InstalationItem> poisArray, int id) {
        for (InstalationItem poi : poisArray) {
            if (poi.getId() == id) return poi;
        }
        return null;
    }


    //Checks a speed and find to which color it belongs in the speedStyleArray
    private String getColorSpeed(double speed, ArrayList<SpeedStyle> speedStyleArray) {
        // Fallback colour used when no range matches or the style list is null.
        String color = "#f7941c";
        boolean found = false;
        for (int i = 0; !found && speedStyleArray != null && i < speedStyleArray.size(); i++) {
            // Both bounds are inclusive and the first match wins, so with ranges 0-10 and 10-20 a
            // speed of 10 takes the first range's colour.
            if (speedStyleArray.get(i).getMin_speed() <= speed && speedStyleArray.get(i).getMax_speed() >= speed) {
                color = speedStyleArray.get(i).getColor();
                found = true;
            }
        }
        Log.i("getColorSpeed: ", color + " speed: " + speed);
        return color;
    }

    //Show the track in the map containing info about speed
    public ArrayList<Polyline> showKmlVelocity(JSONObject results, ArrayList<SpeedStyle> speedStyleArray) {
        // Every polyline added is returned so the caller can remove them later. On a JSONException
        // the loop stops and the lines added so far are still returned.
        ArrayList<Polyline> polylines = new ArrayList<>();
        try {
            String duration = "";
            // The duration for the end marker's title is the value of the first summary entry
            // whose key is LAB_TRACK_STATISTICS_TIME; it stays empty if none exists.
            JSONArray summary = results.getJSONArray("summary");
            boolean end = false;

            for (int k = 0; !end && k < summary.length(); k++) {
                JSONObject item = summary.getJSONObject(k);
                String key = item.optString("key", "");
                if (key.equals("LAB_TRACK_STATISTICS_TIME")) {
                    duration = item.optString("value", "");
                    end = true;
                }
            }

            JSONArray segments = results.getJSONArray("segments");
            int segmentsCount = segments.length(), dotCount = 0;
            boolean first = true;
            // The for header resets dotCount to 0 for each new segment, so the inner while walks
            // each segment's subsegments from the start.
            for (int i = 0; i < segmentsCount; i++, dotCount = 0) {
                JSONObject segment = segments.getJSONObject(i);
                JSONArray infoDot = segment.optJSONArray("subsegments_height");
                JSONObject dotItem;
                while (dotCount < infoDot.length()) {
                    dotItem = infoDot.getJSONObject(dotCount);
                    // Each subsegment path is an encoded polyline string decoded into points.
                    List<LatLng> points = PolyUtil.decode(dotItem.optString("path"));
                    // The start marker, titled 0:00, goes on the first point of the very first
                    // subsegment only.
                    if (first) {
                        MarkerOptions newMarker = new MarkerOptions();
                        newMarker.position(points.get(0)).title("0:00").icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_green_place));
                        map.addMarker(newMarker);
                        first = false;
                    }
                    // The end marker goes on the last point of the last subsegment of the last
                    // segment.
                    if (i == segments.length() - 1 && dotCount == infoDot.length() - 1) {
                        MarkerOptions newMarker = new MarkerOptions();
                        newMarker.position(points.get(points.size() - 1)).title(duration).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_red_place));
                        map.addMarker(newMarker);
                    }
                    JSONArray speeds = dotItem.optJSONArray("speeds");
                    String type = dotItem.optString("type");
                    // Lift subsegments are drawn as a dashed line in the polyline colour over a
                    // wider white line at a lower z-index, and ignore speeds.
                    if (type.equals("lift")) {
                        PolylineOptions lineOptions = new PolylineOptions();
                        lineOptions.addAll(points);
                        lineOptions.width(8).color(ContextCompat.getColor(activity,
                                R.color.map_polyline));
                        lineOptions.zIndex(300f);
                        Polyline line = map.addPolyline(lineOptions);
                        polylines.add(line);
                        line.setPattern(Arrays.<PatternItem>asList(new Dash(20), new Gap(15)));
                        PolylineOptions lineOptionsOutline = new PolylineOptions();
                        lineOptionsOutline.addAll(points);
                        lineOptionsOutline.width(15).color(ContextCompat.getColor(activity,
                                R.color.white));
                        lineOptionsOutline.zIndex(250f);
                        polylines.add(map.addPolyline(lineOptionsOutline));
                    } else {
                        // Every other subsegment is cut into two-point lines, each coloured by
                        // speeds[j]. A speeds array with fewer than points-1 entries raises the
                        // JSONException that ends drawing.
                        for (int j = 0; j < points.size() - 1; j++) {
                            String colorSpeed = getColorSpeed(speeds.getDouble(j), speedStyleArray);
                            PolylineOptions lineOptions = new PolylineOptions();
                            lineOptions.add(points.get(j));
                            lineOptions.add(points.get(j + 1));
                            lineOptions.width(12).color(Color.parseColor(colorSpeed));
                            lineOptions.zIndex(300f);
                            Polyline line = map.addPolyline(lineOptions);
                            polylines.add(line);
                        }
                    }
                    dotCount++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return polylines;
    }

    //Moves the camera to the first track point, or to the last one if there is no first point
    public void setTrackPosition() {
        // Zoom 12 is used whichever point is available; the first track point wins over the last.
        CameraUpdate cameraPosition = null;
        if (firstTrackPointGM != null) {
            cameraPosition = CameraUpdateFactory.newLatLngZoom(firstTrackPointGM, 12);
        } else if (lastTrackPointGM != null) {
            cameraPosition = CameraUpdateFactory.newLatLngZoom(lastTrackPointGM, 12);
        }
        if (cameraPosition != null && map != null) {
            map.moveCamera(cameraPosition);
        }
    }


    /**
     * Draws the raw track: start and end markers, numbered markers at pauses, and a solid line
     * that is broken at each pause. Expects the points and firstTrackPointGM and lastTrackPointGM
     * as set by readTrackNotProcessed.
     */
    protected void paintTrackNotProcessed(ArrayList<PointTrack> pointTrackArray) {
        if (map != null) {
            PolylineOptions lineOptions = new PolylineOptions();
            MarkerOptions newMarker = new MarkerOptions();
            // Only the first point is tested; readTrackNotProcessed sets the last point whenever
            // it sets the first.
            if (firstTrackPointGM != null) {
                newMarker.position(firstTrackPointGM).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_green_place));
                map.addMarker(newMarker);

                // The same options object is repositioned and reused for the end marker and later
                // for the pause markers.
                newMarker.position(lastTrackPointGM).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_red_place));
                map.addMarker(newMarker);
            }
            LatLng point, pointNext;

            BitmapDescriptor icon = null;
            // Pause labels start at 2 and count up once per pause point.
            int numPauses = 2;
            // Stops at size-1 because each step reads the next point; a list of 0 or 1 points
            // draws no line.
            for (int i = 0; i < pointTrackArray.size() - 1; i++) {
                point = pointTrackArray.get(i).getLatLng();
                pointNext = pointTrackArray.get(i + 1).getLatLng();
                PointTrack punto = pointTrackArray.get(i);
                if (punto.isPause()) {
                    IconGenerator iconFactory = new IconGenerator(activity);
                    iconFactory.setStyle(2);
                    Bitmap bitmap = iconFactory.makeIcon(String.valueOf(numPauses+""));
                    numPauses++;
                    icon = BitmapDescriptorFactory.fromBitmap(bitmap);

                    newMarker.position(point).icon(icon);
                    map.addMarker(newMarker);

                    // Closes the current line at the pause and starts a new one, so no line is
                    // drawn from a pause point to the next point.
                    map.addPolyline(lineOptions);
                    lineOptions = new PolylineOptions();
                } else {
                    // Each non-pause step adds both ends, so shared points appear twice in the
                    // options; width, z-index and colour are set again on every step.
                    lineOptions.add(new LatLng(point.latitude, point.longitude), new LatLng(pointNext.latitude, pointNext.longitude)).width(12).zIndex(300f).color(ContextCompat.getColor(activity,
                            R.color.map_polyline));
                }
            }
            // Adds the line still open after the last pause, or the whole track when there were
            // none.
            map.addPolyline(lineOptions);
        }
    }

    /**
     * Fetches the subtrack ids of the track and every stored point, then keeps the points whose
     * subtrack matches, ordered by subtrack id and then by database order. It also records the
     * first and last kept points for the markers and camera. Any exception is printed, and
     * whatever was collected is returned.
     */
    protected ArrayList<PointTrack> readTrackNotProcessed(String idTrack) {
        String query = "select _id from subtracks where track = " + idTrack;
        // The id is concatenated into the query text, so the caller must pass the id as SQL-ready
        // text.
        ArrayList<Integer> subtracksIds = DataBaseHelperBratadexTracking.getInstance(context).getSubtracksIdsFromTrack(idTrack, query);
        ArrayList<PointTrack> pointTrackArray = new ArrayList<>();

        // Reads all points in the table; filtering by subtrack happens afterwards in memory.
        Cursor cursor = DataBaseHelperBratadexTracking.getInstance(context).getPointsFromTrack("select * from points");

        try {
            ArrayList<PointTrack> allPoints = new ArrayList<>();

            // An empty cursor skips reading, which leaves the result empty and both track points
            // unchanged.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Double latitude, longitude;
                int subtrack, pause;
                LatLng latLng;
                PointTrack point;
                do {
                    latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
                    longitude = cursor.getDouble(cursor.getColumnIndex("lng"));
                    subtrack = cursor.getInt(cursor.getColumnIndex("subtrack"));
                    pause = cursor.getInt(cursor.getColumnIndex("pause"));

                    latLng = new LatLng(latitude, longitude);
                    point = new PointTrack();
                    point.setId(subtrack);
                    point.setLatLng(latLng);
                    // Only a stored value of exactly 1 marks a pause.
                    if (pause == 1) {
                        point.setPause(true);
                    } else {
                        point.setPause(false);
                    }
                    allPoints.add(point);
                } while (cursor.moveToNext());
            }
            //Mirem per cada subtrack com sigui l'id agafem els punts d'aquesta ruta.
            boolean first = true, firstSubtrack = true;
            // Outer loop over subtracks keeps the track's subtrack order rather than the order of
            // the points table.
            for (int i = 0; i < subtracksIds.size(); i++) {
                int subtrack = subtracksIds.get(i);
                for (int j = 0; j < allPoints.size(); j++) {

                    if (allPoints.get(j).getId() == subtrack) {
                        // Both flags are cleared at the first matching point, so only that point
                        // becomes firstTrackPointGM.
                        if (first && firstSubtrack) {
                            firstTrackPointGM = allPoints.get(j).getLatLng();
                            first = false;
                        }
                        if (firstSubtrack) {
                            firstSubtrack = false;
                        }
                        // Overwritten at each match, so it ends as the last point of the last
                        // subtrack that has points.
                        lastTrackPointGM = allPoints.get(j).getLatLng();

                        pointTrackArray.add(allPoints.get(j));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return pointTrackArray;
    }

    /**
     * Same traversal and markers as showKmlVelocity but in one colour: lifts are 8 wide and dashed
     * over a white outline, the rest 12 wide. showTitles turns the marker titles and the summary
     * lookup on or off.
     */
    public ArrayList<Polyline> showKmlPathOnMap(JSONObject results, boolean showTitles) {
        ArrayList<Polyline> polylines = new ArrayList<>();
        try {
            String duration = "";
            // The summary is only read when titles are wanted, so a missing summary array only
            // throws in that case.
            if (showTitles) {
                JSONArray summary = results.getJSONArray("summary");
                boolean end = false;
                for (int k = 0; !end && k < summary.length(); k++) {
                    JSONObject item = summary.getJSONObject(k);
                    String key = item.optString("key", "");
                    if (key.equals("LAB_TRACK_STATISTICS_TIME")) {
                        duration = item.optString("value", "");
                        end = true;
                    }
                }
            }

            JSONArray segments = results.getJSONArray("segments");
            int segmentsCount = segments.length(), dotCount = 0;
            boolean first = true;
            for (int i = 0; i < segmentsCount; i++, dotCount = 0) {
                JSONObject segment = segments.getJSONObject(i);
                JSONArray infoDot = segment.optJSONArray("subsegments_height");
                JSONObject dotItem;
                while (dotCount < infoDot.length()) {
                    dotItem = infoDot.getJSONObject(dotCount);
                    List<LatLng> points = PolyUtil.decode(dotItem.optString("path"));
                    if (first) {
                        MarkerOptions newMarker = new MarkerOptions();
                        newMarker.position(points.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_green_place));
                        if (showTitles) newMarker.title("0:00");
                        map.addMarker(newMarker);
                        first = false;
                    }
                    // The end marker goes on the final point of the last subsegment of the last
                    // segment.
                    if (i == segments.length() - 1 && dotCount == infoDot.length() - 1) {
                        MarkerOptions newMarker = new MarkerOptions();
                        newMarker.position(points.get(points.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_red_place));
                        if (showTitles) newMarker.title(duration);
                        map.addMarker(newMarker);
                    }
                    String type = dotItem.optString("type");
                    PolylineOptions lineOptions = new PolylineOptions();
                    lineOptions.addAll(points);
                    // The width is chosen before the line is added; the dash pattern and outline
                    // are added after, using the returned Polyline.
                    if (type.equals("lift")) {
                        lineOptions.width(8);
                    } else lineOptions.width(12);
                    lineOptions.color(ContextCompat.getColor(activity,
                            R.color.map_polyline));
                    lineOptions.zIndex(300f);
                    Polyline line = map.addPolyline(lineOptions);
                    polylines.add(line);
                    // The white outline is wider and has a lower z-index, so it shows as a border
                    // around the dashed lift line.
                    if (type.equals("lift")) {
                        line.setPattern(Arrays.<PatternItem>asList(new Dash(20), new Gap(15)));
                        PolylineOptions lineOptionsOutline = new PolylineOptions();
                        lineOptionsOutline.addAll(points);
                        lineOptionsOutline.width(15).color(ContextCompat.getColor(activity,
                                R.color.white));
                        lineOptionsOutline.zIndex(250f);
                        polylines.add(map.addPolyline(lineOptionsOutline));

                    }
                    dotCount++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return polylines;
    }

    /**
     * The helper updates the follow-mode button and returns the mode to keep; onMapClick passes
     * -1.
     */
    protected void changeMapGpsFollowingMode(int newMode) {
        mapMode = UtilsMap.changeMapModeIcon(newMode, view, R.id.buttonMyPosition, context);
    }

    /**
     * Undoes the highlight done in onMapClick: it restores the difficulty colour and halves the
     * doubled width. The marker is removed only when one was created for the selection.
     */
    public void resetSlopeLiftSelection() {
        // Restores the colour stored on the ItemLine, even when the click did not change it, and
        // halves the doubled width.
        if (pistaSeleccionada != null && pistaSeleccionada.line != null) {
            //Tornem a posar la pista seleccionada al color de segons la dificultat
            float actualWidth = pistaSeleccionada.line.getWidth();
            pistaSeleccionada.line.setColor(pistaSeleccionada.getColor());
            pistaSeleccionada.line.setWidth(actualWidth / 2);
            //Delete the slope name
            if (markerPistaSeleccionada != null) {
                // Setting the field to null stops a second reset from removing the marker again.
                markerPistaSeleccionada.remove();
                markerPistaSeleccionada = null;
            }
        }
    }

    //Custom Adapter to show bubble info
    private class PopupAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Inflater and installation state are fixed at construction; onMapClick creates a new
         * adapter for each selection.
         */
        LayoutInflater inflater = null;
        /**
         * Default 1; a state of 0 is what shows the closed icon.
         */
        int state = 1;

        PopupAdapter(LayoutInflater inflater, int state) {
            this.inflater = inflater;
            this.state = state;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame, so Google Maps calls getInfoContents
            // for the inner view.
            return (null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            View popup = inflater.inflate(R.layout.marker_info_window, null);
            TextView tv = (TextView) popup.findViewById(R.id.title);
            tv.setText(marker.getTitle());

            ImageView icon = (ImageView) popup.findViewById(R.id.icon);
            // The closed icon wins whenever opening state is considered and the state is 0;
            // otherwise the info icon is shown only for a season whose navigator flag is on, and
            // else the layout's own image is left.
            if (Globalvariables.isConsiderOpeningState() && this.state == 0) {
                icon.setImageResource(R.drawable.icon_closed);
            } else if (Globalvariables.hasNavigatorWinter() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("winter") ||
                    Globalvariables.hasNavigatorSummer() && SharedPreferencesHelper.getInstance(context).getString("seasonMode", "winter").equals("summer")) {
                icon.setImageResource(R.drawable.icon_info);
            }

            return (popup);
        }
    }

    /**
     * Opens the details screen for the installation captured when the marker was created.
     */
    private class PopupListener implements GoogleMap.OnInfoWindowClickListener {
        InstalationItem instalationItem = null;

        PopupListener(InstalationItem instalationItem) {
            this.instalationItem = instalationItem;
        }

        @Override
        public void onInfoWindowClick(Marker marker) {
            // The has_navigator resource string is parsed as a boolean. Since the last alternative
            // is that check alone, the whole condition holds exactly when it parses as true.
            if (Boolean.parseBoolean(context.getResources().getString(R.string.has_navigator)) &&
                    Globalvariables.isConsiderOpeningState() && instalationItem.getState() != 0 ||
                    Boolean.parseBoolean(context.getResources().getString(R.string.has_navigator)) &&
                            !Globalvariables.isConsiderOpeningState() ||
                    Boolean.parseBoolean(context.getResources().getString(R.string.has_navigator))) {
                // No details screen opens while filterActivities is set.
                if (!filterActivities) {
                    POIDetails poiDetails = new POIDetails();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("showOnMap", false);

                    poiDetails.setItemPoi(instalationItem);
                    poiDetails.setArguments(bundle);

                    // Replaces the main container and adds to the back stack, so Back returns to
                    // this map fragment.
                    FragmentTransaction ft = mainFM.beginTransaction();
                    ft.replace(R.id.main_container, poiDetails);
                    // A null back stack name means the entry can only be popped in order, not by
                    // name.
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        }
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Only takes effect on camera moves made after the call, such as setMapCenterTo.
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
