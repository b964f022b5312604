package com.syrivan.skitudelibrary.Navigator;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.SparseArray;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexPois_Dynamic;
import com.syrivan.skitudelibrary.Globalvariables;
import com.syrivan.skitudelibrary.Helpers.QueryHelper;
import com.syrivan.skitudelibrary.POIs.PointSegment;
import com.syrivan.skitudelibrary.POIs.Segment;
import com.syrivan.skitudelibrary.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a directed graph of ski lifts, slopes and links from the dynamic POI database and
 * computes routes between two coordinates with Dijkstra, returning the result as stage-by-stage
 * JSON.
 */
public class NavigatorHelper {


    private Context mContext;
    /**
     * Speed in metres per second, used when an edge has no stored duration. At this speed 1.1 km
     * takes 1100 / 5.5 = 200 s.
     */
    private static final double SPEED = 5.5;
    private Map<Integer,Integer> openInstallationsIds;
    private ArrayList<EdgePoi> listEdgePoi;
    private ArrayList<VertexPoi> listVertexPoi;
    /**
     * Number of loaded edges that share each aerial way name. Time-based weights divide a lift's
     * total duration by this count.
     */
    private HashMap<String,Integer> aerialWaysNodes = new HashMap<String,Integer>();

    /**
     *
     * @param openInstallationsIds a map containing the opening status of each installation
     * @param forceAllOpenInstallations if true the opening status is ignored (all installations
     *                                  will be available)
     */
    public NavigatorHelper(Context mContext, Map<Integer,Integer> openInstallationsIds,
                           boolean forceAllOpenInstallations) {
        this.openInstallationsIds = openInstallationsIds;
        // Do not use installation's open status for calculating routes if feature is deactivated
        // or all installations are forced to be open
        boolean useOpenStatus = (Globalvariables.isConsiderOpeningState() && !forceAllOpenInstallations);
        listVertexPoi = DataBaseHelperBratadexPois_Dynamic.getInstance(mContext).initNavigatorVertexs();
        initEdges(useOpenStatus);
        this.mContext = mContext;

    }

    /**
     * Returns null if building the JSON throws. An empty route still gives a JSON object with
     * empty stages and zero totals.
     */
    public org.json.JSONObject calculateRoute(double  lat1, double lon1, double lat2, double lon2, String tipo, boolean restringir) throws JSONException {

        List<String> path = calculateRouteMinim(lat1,lon1,lat2,lon2,tipo,restringir);

        try {
            return graphRoute2JSON(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Init EdgePoi objects with data from DB
     * @param honourOpeningStatus Installations have open/close status, if we do not honour this status,
     *                            all installations are considered open.
     */
    private void initEdges(boolean honourOpeningStatus) {
        // The list is rebuilt from scratch, so edges from an earlier load never stay behind.
        listEdgePoi = new ArrayList<EdgePoi>();
        DataBaseHelperBratadexPois_Dynamic dbDynamic = DataBaseHelperBratadexPois_Dynamic.getInstance(mContext);
        String query = QueryHelper.getEdgesDataQuery();
        if (dbDynamic.existTableInBratadexPoisDynamic("Vertex")) {
            Cursor c = dbDynamic.getMyDataBase().rawQuery(query, null);
            // The count check keeps the do/while from reading a row of an empty cursor.
            if (c.getCount() > 0) {
                c.moveToFirst();
                 do {
                    int edgeId = c.getInt(c.getColumnIndex("_id"));
                    String type = c.getString(c.getColumnIndex("type"));
                    String subtype = c.getString(c.getColumnIndex("subtype"));
                    String name = c.getString(c.getColumnIndex("name"));
                    int n1_id = c.getInt(c.getColumnIndex("n1_id"));
                    int n2_id = c.getInt(c.getColumnIndex("n2_id"));
                    int duration = c.getInt(c.getColumnIndex("duration"));
                    int durationsec = c.getInt(c.getColumnIndex("durationsec"));
                    long ref_id = c.getLong(c.getColumnIndex("ref_id"));
                    double n1lat = c.getDouble(c.getColumnIndex("n1lat"));
                    double n1lon = c.getDouble(c.getColumnIndex("n1lon"));
                    double n2lat = c.getDouble(c.getColumnIndex("n2lat"));
                    double n2lon = c.getDouble(c.getColumnIndex("n2lon"));
                    double distance = c.getDouble(c.getColumnIndex("distance"));
                    // Edges default to open. They only become closed when the query has a
                    // feature_id column and the map holds a status for that id.
                    Integer openStatus = 1;
                    if(honourOpeningStatus) {
                        // Check if open, just if installation opening status is provided
                        int columnIndex = c.getColumnIndex("feature_id");
                        if (columnIndex != -1) {
                            int featureId = c.getInt(columnIndex);
                            Integer statusAux = openInstallationsIds.get(featureId);
                            if (statusAux != null) {
                                openStatus = statusAux;
                            }
                        }
                    }
                    // Just add the edge if it is open
                    if(openStatus != 0) {
                        EdgePoi edge = new EdgePoi(edgeId, type, subtype, name, n1_id, n2_id, duration, durationsec,
                                ref_id, n1lat, n1lon, n2lat, n2lon, distance);
                        listEdgePoi.add(edge);
                        // Each aerial way may be stored as several edges under one name. The count
                        // lets the time weight spread the lift's duration across them.
                        if (edge.type.equals("Aerialway")) {
                            String key = edge.name;
                            if (aerialWaysNodes.get(key) == null) {
                                aerialWaysNodes.put(key, new Integer(1));
                            } else {
                                Integer numero = aerialWaysNodes.get(key);
                                aerialWaysNodes.put(key, ++numero);
                            }
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();

        }
    }


    /**
     * Calculates shortest route between two points. If point lat1,lon1 is not near enough to any installation
     * the navigator uses a virtual edgePoi to simulate having a vertexPoi near the point and properly initiate
     * the shortest path calculation
     * @param lat1 Route source latitude
     * @param lon1 Route source longitude
     * @param lat2 Route destination latitude
     * @param lon2 Route destination longitude
     * @param tipo Calculation type: "difficulty" or "time" or ""
     * @param restringir if true, vertexes are not considered when looking for the node nearest to the source
     * @return the ids of the vertexes of the route
     */
    private List<String> calculateRouteMinim(double lat1, double lon1, double lat2, double lon2, String tipo,boolean restringir) {

        List<String> rutam = new ArrayList<String>();
        String workingNode1 = "0";
        String nearNode1 = getNearestNode(lat1, lon1, restringir);
        String nearNode2 = getNearestNode(lat2, lon2, false);
        EdgePoi edgeModel = findEdgeByRefId(nearNode1);
        VertexPoi nearNode1Vertex = findVertexById(nearNode1);
        double distanciaNodo = calcularDistancia(lat1, lon1, nearNode1Vertex.lat, nearNode1Vertex.lon);
        // remove the virtual edge added by a previous calculation
        if (listEdgePoi.size() > 0) {
            int lastLink = listEdgePoi.size() - 1;
            if(listEdgePoi.get(lastLink).isCustom)
                listEdgePoi.remove(lastLink);
        }
        // this structure will ensure continuity of the route on the map and it will allow us to draw it later
        if (distanciaNodo > 20) {
            // no node near the point, so we create a virtual edge from the point to the nearest node
            String newName = "";
            String newType = "Link";
            String subType = "";
            // If the source is within 30 of a lift or slope edge, the link takes that element's
            // name and type. The route then starts as part of that element rather than as a
            // separate link stage.
            if (edgeModel != null && edgeModel.distance < 30) {
                // the last part of the link will belong to that lift
                newName = edgeModel.name;
                newType = edgeModel.type;
                subType = edgeModel.subtype;
            }
            int n2_id = Integer.parseInt(nearNode1);
            double n2lat = nearNode1Vertex.lat;
            double n2lon = nearNode1Vertex.lon;
            double n1lat = lat1;
            double n1lon = lon1;
            // The virtual edge runs from node 0 to the nearest vertex. Its ref_id is -10, it is
            // flagged custom, and its length is converted from metres to kilometres to match the
            // stored distances.
            EdgePoi edgeResult = new EdgePoi(0, newType, subType, newName, 0, n2_id, 0, 0, -10,
                n1lat, n1lon, n2lat, n2lon, (distanciaNodo / 1000), true);
            listEdgePoi.add(edgeResult);
            // The search now starts from node 0, the source end of the virtual edge.
            nearNode1 = workingNode1;
        }
        // A new graph is built for every route, so each vertex starts with infinite minDistance
        // and no previous vertex, as Dijkstra requires.
        HashMap<String,Vertex> graph = initGraph(tipo);
        Vertex startNode = graph.get(nearNode1);
        if (startNode != null) {
            computePaths(startNode);
            // If the destination cannot be reached, the path holds only the destination vertex. If
            // the destination is not in the graph, the path is empty.
            List<Vertex> path = getShortestPathTo(graph.get(nearNode2));
            // we store the route into a array for its use
            for (int i = 0; i < path.size(); i++) {
                rutam.add(path.get(i).name);
            }
        }
        return rutam;
    }

    /**
     * Builds a graph with vertexes and edges using the arrayLists with the information about them
     * @param type defines the weight of the edges: "time" for time based weight, "difficulty" for
     *             difficulty based weight and conventional distance based weight otherwise.
     * @return a HashMap with the graph
     */
    private HashMap<String,Vertex> initGraph(String type) {
        HashMap<String,Vertex> casam = new HashMap<String,Vertex>();
        // The first pass creates a vertex for every edge start. Because of this, the lookup of n1
        // in the second pass always finds one.
        for (int i = 0; i < listEdgePoi.size(); i++) {
            EdgePoi edgeModel = listEdgePoi.get(i);
            Vertex nodeModel = new Vertex(edgeModel.n1_id + "");
            casam.put(edgeModel.n1_id + "", nodeModel);
        }
        for (int i = 0; i < listEdgePoi.size(); i++) {

            EdgePoi edgeModel = listEdgePoi.get(i);
            // A node that only appears as an edge end gets its vertex here.
            Vertex nodeStart = casam.get(edgeModel.n2_id + "");
            if (nodeStart == null) {
                nodeStart = new Vertex(edgeModel.n2_id + "");
                casam.put(edgeModel.n2_id + "", nodeStart);
            }
            // Edges are directed from n1 to n2, so travel is only possible in the stored
            // direction.
            Edge edge1 = new Edge(nodeStart, getWeight(edgeModel,type));
            Vertex nodeEnd1 = casam.get(edgeModel.n1_id + "");
            nodeEnd1.adjacencies.add(edge1);
        }
        return casam;
    }

    /**
     * Calculates the weight of an edge based on its length and the route type selected by the user.
     * @param edgeModel and edge object
     * @param tipo defines the weight of the edge: "time" for time based weight, "difficulty" for
    *             difficulty based weight and conventional distance based weight otherwise.
     * @return the weight of the edge
     */
    private double getWeight(EdgePoi edgeModel, String tipo) {

        double damage = 0.0;
        if (tipo.equals("time")) {
            if (edgeModel.type.equals("Aerialway")) {
                // Total lift time in seconds. For example, 5 min 30 s over 3 edges with the same
                // name gives 330 / 3 = 110 s per edge.
                damage = edgeModel.duration * 60 + edgeModel.durationsec;
                String k = edgeModel.name;
                if (aerialWaysNodes.get(k) != null) {
                    damage = damage / aerialWaysNodes.get(k); // avg time
                } else {
                    damage = damage / 1;
                }
            } else {
                // Stored distances are in kilometres.
                double actualDistance = edgeModel.distance * 1000;
                // seconds needed at SPEED metres per second
                damage = (actualDistance / SPEED);
            }
        } else if (tipo.equals("difficulty")) {
            // Only slopes are weighted by difficulty. Harder slopes cost more, and lifts and links
            // cost 1.
            if (edgeModel.type.equals("Pistenode")) {
                String tmpDificultad=edgeModel.subtype;

                if (tmpDificultad.equals("novice")) {
                    damage = 1;
                } else if (tmpDificultad.equals("easy")) {
                    damage = 3;
                } else if (tmpDificultad.equals("intermediate")) {
                    damage = 5;
                } else if (tmpDificultad.equals("expert") || tmpDificultad.equals("advanced")) {
                    damage = 7;
                } else if (tmpDificultad.equals("freeride")) {
                    damage = 9;
                } else { // Other routes
                    damage = 1;
                }
            } else {
                damage = 1;
            }
        } else {

            // With any other type the weight is the edge length in kilometres.
            damage = edgeModel.distance;
        }
        return damage;
    }

    /**
     * Calculates the closest vertex to the location provided.
     * @param lat1 the latitude of the location
     * @param lng1 the longitude of the location
     * @return the id of the nearest vertex.
     */
    private String getNearestVertex(double lat1, double lng1) {
        VertexPoi nearVertex = null;
        double distanceLimit = Double.MAX_VALUE;
        int i = 0;
        while (i < listVertexPoi.size()) {
            VertexPoi t = listVertexPoi.get(i);
            double distance = calcularDistancia(t.lat, t.lon, lat1, lng1);
            if (distance < distanceLimit) {
                distanceLimit = distance;
                nearVertex = t;
                // The loop stops at the first vertex closer than 5 m. That vertex is accepted even
                // if a later one would be closer.
                if (distance < 5) { // stop looking, we have enough precission
                    break;
                }
            }
            i++;
        }
        return nearVertex.id + "";
    }

    /**
     * Calculates the nearest node (vertex or edge) to the location provided.
     * @param lat1 latitude of the location
     * @param lng1 longitude of the location
     * @return the id of the nearest vertex. if the nearest node is a edge, it returns the id of a
     * nearest endpoint.
     */
    private String getNearestNode(double lat1, double lng1, boolean restringir) {

        boolean nearestIsN1 = true;
        VertexPoi nearVertex = null;
        EdgePoi nearEdge = null;
        double distanceLimitNodo = Double.MAX_VALUE;
        double distanceLimitEdge = Double.MAX_VALUE;
        // scaled distance from the location to the lift or slope being examined
        double distanceAux = 100000;
        int i = 0;

        // When restringir is true no vertex is examined, so distanceLimitNodo stays at MAX_VALUE
        // and the result comes from an edge end.
        if(!restringir) {
            // we dont ask for static ways if restriction is passed
            while (i < listVertexPoi.size()) {
                VertexPoi t = listVertexPoi.get(i);
                double distance = calcularDistancia(t.lat, t.lon, lat1, lng1);
                if (distance < distanceLimitNodo) {
                    distanceLimitNodo = distance;
                    nearVertex = t;
                    if (distance < 5) { // stop looking, we have enough precission
                        break;
                    }
                }
                i++;
            }
        }
        SparseArray<Double> puntoPendienteAux=new SparseArray<Double>();
        i = 0;
        // to speed up the search, actually only pistas and lifts are used to go from one node to another
        while (i < listEdgePoi.size()) {
            EdgePoi edge = listEdgePoi.get(i);
            // Only aerial ways and slopes are candidates. Link edges are skipped.
            if (edge.type.equals("Aerialway")||edge.type.equals("Pistenode")) {
                double lat1_aux = edge.n1lat;
                double lon1_aux = edge.n1lon;
                double lat2_aux = edge.n2lat;
                double lon2_aux = edge.n2lon;
                PointSegment pointAux1 = new PointSegment(lat1_aux, lon1_aux);
                PointSegment pointAux2 = new PointSegment(lat2_aux, lon2_aux);
                NavigatorSegment linea = new NavigatorSegment(pointAux1, pointAux2);
                PointSegment pointAux3 = new PointSegment(lat1, lng1);
                puntoPendienteAux = distanceFrom(linea, pointAux3);
                distanceAux = puntoPendienteAux.valueAt(0);
                if (distanceAux < distanceLimitEdge) {
                    distanceLimitEdge = distanceAux;
                    nearEdge = edge;
                    // key 0: the closest point of the edge is its first end
                    nearestIsN1 = puntoPendienteAux.keyAt(0) == 0;
                }
            }
            i++;
        }
        // If a vertex is closer than the chosen edge, the vertex wins. Otherwise the edge end
        // given by nearestIsN1 is returned.
        if (distanceLimitNodo < distanceLimitEdge) {
            return nearVertex.id + "";
        }
        if (nearestIsN1) {
            return nearEdge.n1_id + "";
        }
        return nearEdge.n2_id + "";
    }

    /**
     * Calculates the distance in metres between two coordinates (using the spherical law of cosines).
     */
    private double calcularDistancia(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = lat1 * Math.PI / 180;
        double radLat2 = lat2 * Math.PI / 180;
        // Longitude difference in radians. The spherical law of cosines needs it together with
        // both latitudes.
        double theta = (lng1 - lng2) * Math.PI / 180;

        double degrees = Math.acos(Math.sin(radLat1) * Math.sin(radLat2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(theta)) * 180 / Math.PI;

        // degrees to nautical miles, to statute miles and then to metres
        return degrees * 60 * 1.1515 * 1.609344 * 1000;
    }

    /**
     * Builds a JSON representation for the given list of vertixes.
     * @param rutam a list of ids representing the route.
     * @return the JSON representation of the vertixes.
     * @throws org.json.JSONException
     */
    private JSONObject graphRoute2JSON(List<String> rutam) throws org.json.JSONException {
        int lifts = 0;
        int slopes = 0;
        JSONArray jstages = new JSONArray();
        org.json.JSONObject generalData = null;
        double alldistance = 0.0f;
        double alltime = 0.0f;
        // Consecutive route edges that share a name are merged into one stage. A new stage starts
        // whenever the name changes.
        if (rutam.size() > 0) {
            String name_current = "";
            JSONArray tracks = null;
            JSONObject jstageCurrent = null;
            int it1 = 0;
            int it2 = 0;
            double distanceTemp = 0;
            for (String id : rutam) {

                it2 = (it1 + 1);
                EdgePoi edgeResult = null;
                // The last id has no following node, so the current stage's own edge stands in for
                // it. The first id is always followed by this branch, so jstageCurrent is set by
                // the time it is read.
                if (it2 == rutam.size()) {
                    edgeResult = findEdgeByRefId(jstageCurrent.getString("refid"));
                } else {
                    edgeResult = findEdgeByN1ID(id, rutam.get(it1 + 1));
                }
                boolean apariencia = false;
                if (it1 == 0) {
                    // -------------------------------------  start of a track for this point
                    apariencia = false;
                } else if (edgeResult != null) {
                    if (!name_current.equals(edgeResult.name)) {
                        // definitely a different element
                        apariencia = true;
                    }
                }
                if (it2==rutam.size() || apariencia) {
                    // distanceTemp adds up edge lengths in kilometres, so the stage distance is
                    // stored in metres with two decimals.
                    double distanceMeters = distanceTemp * 1000;
                    double distanceRoundKm = roundTwoDecimals(distanceMeters);
                    // -------------------------------------  end of a track for this point
                    EdgePoi edge = findEdgeByRefId(jstageCurrent.getString("refid"));
                    // now another issue, if the edge was generated by the app, there is no duration
                    double duration = edge.duration;
                    double durationsec = edge.durationsec;
                    // Edges the app creates have no duration. Their time is derived from distance,
                    // for example 200 m / 5.5 = 36 s.
                    if (duration == 0 && durationsec == 0) {
                        // we dont have duration of the edge, so we assume a speed of 5.5 m/s to calculate it
                        durationsec = distanceMeters / SPEED;
                    } else {
                        durationsec = duration * 60 + durationsec;
                    }
                    // ------------------------------------- define data for the stage general detail
                    alltime = alltime + durationsec;
                    String timeStage = timeFormatted(durationsec);
                    jstageCurrent.put("distance", distanceRoundKm);
                    jstageCurrent.put("timesec", (int) durationsec);
                    jstageCurrent.put("time", timeStage);
                    jstageCurrent.put("points", tracks);
                    jstages.put(jstageCurrent);

                }

                // The first node always opens a stage. A name change closes the previous stage
                // above and opens the next one here.
                if (apariencia || it1 == 0) {
                    // -------------------------------------  start of a track for this point
                    tracks = new JSONArray();
                    // for each element a stage will be added with the following fields
                    jstageCurrent = new JSONObject();
                    jstageCurrent.put("refid", edgeResult.ref_id + "");
                    name_current = edgeResult.name;
                    String type_current = edgeResult.type;
                    jstageCurrent.put("name", name_current);
                    jstageCurrent.put("type", type_current);
                    if (type_current.equals("Aerialway")) {
                        lifts = lifts + 1;
                    } else if (type_current.equals("Pistenode")) {
                        slopes = slopes + 1;
                    }
                    if (type_current.equals("Link")) {
                        jstageCurrent.put("subtype", "");
                        jstageCurrent.put("icon", "");
                    } else {
                        String subtype = edgeResult.subtype;
                        jstageCurrent.put("subtype", subtype);
                        jstageCurrent.put("icon", getIcon(subtype));
                    }
                    // Restart distance for this stage now
                    distanceTemp = 0.0f;
                }
                if(it2 != rutam.size()) {
                    // append to current track the nodes that belong to that location detail
                    if (edgeResult != null) {
                        alldistance = alldistance + edgeResult.distance;
                        distanceTemp = distanceTemp + edgeResult.distance;
                        // Tracks is a flat array of lat, lon pairs. The shared joint between
                        // consecutive edges is written only once.
                        if (tracks.length() >= 2) {
                            double lastLatInArray = tracks.getDouble(tracks.length() - 2);
                            double lastLonInArray = tracks.getDouble(tracks.length() - 1);
                            // only add this if lastLat and lastLong are different from mine
                            if (edgeResult.n1lat != lastLatInArray || edgeResult.n1lon != lastLonInArray) {
                                tracks.put(edgeResult.n1lat);
                                tracks.put(edgeResult.n1lon);
                            }
                        } else {
                            tracks.put(edgeResult.n1lat);
                            tracks.put(edgeResult.n1lon);
                        }
                        tracks.put(edgeResult.n2lat);
                        tracks.put(edgeResult.n2lon);
                    }
                }
                it1 = it2;
            }
            // Add instructions for each of the stages.
            for (int jt = 0; jt < jstages.length() - 1; jt++) {
                JSONObject jstageFrom = jstages.getJSONObject(jt);
                JSONObject jstageTo = jstages.getJSONObject(jt + 1);
                String instruction = instructionFromSteps(jstageFrom, jstageTo);
                if(instruction != null) {
                    jstageFrom.put("direction", instruction);
                }
            }

        }
        generalData = new org.json.JSONObject();
        generalData.put("resortid", Globalvariables.getIdResort());
        generalData.put("lifts", lifts);
        generalData.put("slopes", slopes);
        // alldistance is in kilometres, so the total is reported in metres.
        generalData.put("distance", roundTwoDecimals(alldistance * 1000));
        generalData.put("timesec", alltime);
        generalData.put("time", timeFormatted(alltime));
        org.json.JSONObject resultado = new org.json.JSONObject();
        resultado.put("stage", jstages);
        JSONArray json = new JSONArray();
        json.put(generalData);
        resultado.put("general", json);

        return resultado;

    }

    /**
     * Maps lift and slope subtypes to drawable names. Unknown or empty subtypes give "".
     */
    public String getIcon(String subtype) {

        if (subtype.equals("chair_lift")) {
            return "icon_chairlift";
        } else if (subtype.equals("platter")) {
            return "icon_chairlift";
        } else if (subtype.equals("cable_car")) {
            return "icon_gondola";
        } else if (subtype.equals("t-bar")) {
            return "icon_tbar";
        } else if (subtype.equals("mixed_lift")) {
            return "icon_chairlift";
        } else if (subtype.equals("magic_carpet")) {
            return "icon_magiccarpet";
        } else if (subtype.equals("rope_tow")) {
            return "icon_rope_tow";
        } else if (subtype.equals("j-bar")) {
            return "icon_tbar";
        } else if (subtype.equals("gondola")) {
            return "icon_gondola";
        } else if (subtype.equals("station")) {
            return "icon_chairlift";
        } else if (subtype.equals("pylon")) {
            return "icon_chairlift";
        } else if (subtype.equals("novice")) {
            return "icon_pistav";
        } else if (subtype.equals("easy")) {
            return "icon_pistaa";
        } else if (subtype.equals("intermediate")) {
            return "icon_pistar";
        } else if (subtype.equals("freeride")) {
            return "icon_pistaf";
        } else if (subtype.equals("advanced") || subtype.equals("expert")) {
            return "icon_pistan";
        }
        return "";
    }

    /**
     * Rounds to two decimals, for example 1234.567 becomes 1234.57. The comma replacement lets
     * Double.valueOf parse output from locales that use a decimal comma.
     */
    double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        twoDForm.setMinimumFractionDigits(2);
        String decimalPointString = twoDForm.format(d).replace(",", ".");
        return Double.valueOf(decimalPointString);
    }

    private VertexPoi findVertexById(String nodo) {
        long idDestino = Long.parseLong(nodo);
        for (int i = 0; i < listVertexPoi.size(); i++) {
            VertexPoi vertexModel = listVertexPoi.get(i);
            if (vertexModel.id == idDestino) {
                return vertexModel;
            }
        }
        return null;
    }

    /**
     * Returns the first edge with that ref_id, or null. The id must be numeric or parseLong
     * throws.
     */
    private EdgePoi findEdgeByRefId(String edgeId) {
        long idDestino = Long.parseLong(edgeId);
        for (int i = 0; i < listEdgePoi.size(); i++) {
            EdgePoi edgeModel = listEdgePoi.get(i);
            if (edgeModel.ref_id == idDestino) {
                return edgeModel;
            }
        }
        return null;
    }

    /**
     * Returns the first edge running from edgeStart to edgeEnd in that direction, or null.
     */
    private EdgePoi findEdgeByN1ID(String edgeStart, String edgeEnd) {
        int n1_id = Integer.parseInt(edgeStart);
        int n2_id = Integer.parseInt(edgeEnd);

        for (int i = 0; i < listEdgePoi.size(); i++) {
            EdgePoi edgeModel = listEdgePoi.get(i);
            if (edgeModel.n1_id == n1_id && edgeModel.n2_id == n2_id) {
                return edgeModel;
            }
        }
        return null;
    }

    /**
     * Fractions of a second are dropped. For example, 3725.9 s gives "1h 2m 5s" and 125 s gives
     * "2m 5s".
     */
    public String timeFormatted(double seconds) {
        int totalSecondsWholeNumber = ( int ) seconds;

        int secondsFormatted = totalSecondsWholeNumber % 60;
        int minuts = (totalSecondsWholeNumber / 60) % 60;
        int hours = totalSecondsWholeNumber / 3600;
        if (hours == 0) {
            return minuts + "m " + secondsFormatted + "s";
        } else {
            return hours + "h " + minuts + "m " + secondsFormatted + "s";
        }
    }

    /**
     * Dijkstra implementation
     */
    private void computePaths(Vertex source) {
        // The vertices must have come straight from initGraph. A leftover minDistance or previous
        // from another run would corrupt the result.
        source.minDistance = 0.;
        PriorityQueue<Vertex> vertexQueue = new PriorityQueue<Vertex>();
        vertexQueue.add(source);
        while (!vertexQueue.isEmpty()) {
            Vertex u = vertexQueue.poll();
           // Visit each edge exiting u
            for (int i = 0; i < u.adjacencies.size(); i++) {
                final Edge e = u.adjacencies.get(i);
                Vertex v = e.target;
                double weight = e.weight;
                double distanceThroughU = u.minDistance + weight;
                if (distanceThroughU < v.minDistance) {
                    // PriorityQueue does not reorder an element whose key changes. The vertex is
                    // removed and added again so its new distance takes effect.
                    vertexQueue.remove(v);
                    v.minDistance = distanceThroughU;
                    v.previous = u;
                    vertexQueue.add(v);
                }
            }
        }
    }

    private List<Vertex> getShortestPathTo(Vertex target) {
        List<Vertex> path = new ArrayList<Vertex>();
        // Follows the previous links back from the target and then reverses them, giving the route
        // from source to target.
        Vertex nodeNuevo=target;
        while (nodeNuevo != null) {
            path.add(nodeNuevo);
            nodeNuevo = nodeNuevo.previous;
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * Graph node. Its order is by current minDistance, which the Dijkstra priority queue relies
     * on.
     */
    class Vertex implements Comparable<Vertex> {

        public final String name;
        public ArrayList<Edge> adjacencies = new ArrayList<Edge>();
        public double minDistance = Double.POSITIVE_INFINITY;
        public Vertex previous;

        public Vertex(String argName) {
            name = argName;
        }

        public String toString() {
            return name;
        }

        public int compareTo(Vertex other) {
            return Double.compare(minDistance, other.minDistance);
        }

    }

    class Edge {

        public final Vertex target;
        public final double weight;

        public Edge(Vertex argTarget, double argWeight) {
            target = argTarget;
            weight = argWeight;
        }

    }

    /**
     * Distance from the point to the segment, multiplied by 100000. The key is 0 when the closest
     * point is the first end of the segment (or the segment is null) and 1 otherwise.
     */

    public SparseArray<Double> distanceFrom(NavigatorSegment segmento, PointSegment puntoCercano) {
        // Works in raw degrees, treating latitude and longitude as planar coordinates.
        SparseArray<Double> result=new SparseArray<Double>();
        if(segmento!=null) {
            PointSegment al = new PointSegment(segmento.getA().getLat(), segmento.getA().getLon());
            PointSegment bl = new PointSegment(segmento.getB().getLat(), segmento.getB().getLon());
            // translate point and line such that line goes through origin
            PointSegment a = new PointSegment(bl.lat - al.lat, bl.lon - al.lon);
            PointSegment b = new PointSegment(puntoCercano.lat - al.lat, puntoCercano.lon - al.lon);
            double r_num = (b.lat * a.lat + b.lon * a.lon);
            double r_denom = (a.lat * a.lat + a.lon * a.lon);
            double s;
            int isPendiente = 1;
            // A non-positive projection means the point lies before the first end, so that end is
            // the closest point and the key becomes 0.
            if (r_num <= 0.0) {
                s = distance(puntoCercano, al); // if the perpendicular will be above or over the origincoordinate
                isPendiente = 0;
            } else if (r_denom <= r_num) {
                s = distance(puntoCercano, bl);
            } else {
                // calculate the distance from A to the perpendicular
                double r = r_num / r_denom;
                PointSegment px = new PointSegment(al.lat + (r * a.lat), al.lon + (r * a.lon));
                s = distance(puntoCercano, px);
            }
            result.put(isPendiente,s * 100000);
        }else{
            result.put(0,1.0);
        }
        return result;
    }



    /**
     * Same projection as distanceFrom, but keyed by the scaled distance truncated to int, with the
     * closest point as the value.
     */
    public SparseArray<PointSegment> distancePoint(NavigatorSegment segmento, PointSegment puntoCercano) {
        SparseArray<PointSegment> result=new SparseArray<PointSegment>();

        PointSegment a = segmento.getA();
        PointSegment b = segmento.getB();

        PointSegment p = new PointSegment(puntoCercano.lat, puntoCercano.lon);

        PointSegment al = new PointSegment(a.lat, a.lon);
        PointSegment bl = new PointSegment(b.lat, b.lon);

        PointSegment a1 = new PointSegment(bl.lat - al.lat, bl.lon - al.lon);
        PointSegment p1 = new PointSegment(p.lat - al.lat, p.lon - al.lon);

        double m, n, s;
        if ((m=(p1.lat * a1.lat + p1.lon * a1.lon)) <= 0.0) {
            s = distance(p, al);
            result.put(((int) (s * 100000)), al);
        } else if ((n=(a1.lat * a1.lat + a1.lon * a1.lon)) <= m) {
            s = distance(p, bl);
            result.put(((int) (s * 100000)), bl);
        } else {
            double r = m / n;
            PointSegment q = new PointSegment(al.lat + (r * a1.lat), al.lon + (r * a1.lon));
            s = distance(p, q);
            result.put(((int) (s * 100000)), q);
        }
        return result;
    }
    public static double distance(PointSegment a, PointSegment b) {
        return Math.sqrt(Math.pow(b.lat - a.lat, 2.0) + Math.pow(b.lon - a.lon, 2.0));
    }

    public static double dotProduct(PointSegment a, PointSegment b) {
        return a.lat*b.lat + a.lon*b.lon;
    }



    /*--------------------------------------------------------------------------------------------------------*/

    private String instructionFromSteps(JSONObject stepFrom, JSONObject stepTo) {
        double angle = angleWithTwoRoutes(stepFrom,stepTo);
        if(!Double.isNaN(angle)) {
            return instructionWithAngle(angle);
        }
        return null;
    }

    double angleWithTwoRoutes(JSONObject stepFrom, JSONObject stepTo){
        try {
            JSONArray arrayPointsFrom = stepFrom.getJSONArray("points");
            JSONArray arrayPointsTo = stepTo.getJSONArray("points");

            int arrayFromSize = arrayPointsFrom.length();
            int arrayToSize = arrayPointsTo.length();
            // Each stage needs at least two points, which is four numbers, to give a direction.
            if(arrayFromSize < 4 || arrayToSize <4) {
                return Double.NaN;
            }
            // Get the second last point from this stage
            double endFromLat = Double.valueOf(arrayPointsFrom.get(arrayFromSize-4).toString());
            double endFromLong = Double.valueOf(arrayPointsFrom.get(arrayFromSize-3).toString());

            // Get last point from this stage
            double threeLastFromLat = Double.valueOf(arrayPointsFrom.get(arrayFromSize-2).toString());
            double threeLastFromLong = Double.valueOf(arrayPointsFrom.get(arrayFromSize-1).toString());

            // Get the point 1 of the next stage
            double indexPoint1NextLat = Double.NaN;
            double indexPoint1NextLong = Double.NaN;

            // For a link stage the last point of the next stage is used
            if (stepTo.getString("type").equals("Link")){
                indexPoint1NextLat = Double.valueOf(arrayPointsTo.get(arrayToSize - 2).toString());
                indexPoint1NextLong = Double.valueOf(arrayPointsTo.get(arrayToSize - 1).toString());
            }
            // Get the point 2 of the next stage
            else{
                // Indexes 2 and 3 hold the second point of the next stage, which shows the
                // direction the stage heads.
                indexPoint1NextLat = Double.valueOf(arrayPointsTo.get(2).toString());
                indexPoint1NextLong = Double.valueOf(arrayPointsTo.get(3).toString());
            }

            double angle =  angleBetweenThreePoints(
                    new PointSegment(endFromLat,endFromLong),
                    new PointSegment(threeLastFromLat,threeLastFromLong),
                    new PointSegment(indexPoint1NextLat,indexPoint1NextLong));

            return angle;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Double.NaN;
    }

    double angleBetweenThreePoints(PointSegment p1, PointSegment p2, PointSegment p3){
        // The middle point is shared, so the angle is between the incoming and outgoing
        // directions.
        return angleBetweenFourPoints(p1, p2, p2, p3);
    }

    double angleBetweenFourPoints(PointSegment p1, PointSegment p2, PointSegment p3, PointSegment p4){
        double xDiff1 = p2.lon - p1.lon;
        double yDiff1 = p2.lat - p1.lat;
        double xDiff2 = p4.lon - p3.lon;
        double yDiff2 = p4.lat - p3.lat;

        // Determine angle in function of the artan of the two lines between p1 and p2, and between p3 to p4
        double initialAngle = (Math.atan2(xDiff1,yDiff1) - Math.atan2(xDiff2, yDiff2));

        // A difference beyond ±180° is shifted by one full turn.
        double initialAngleInRadians = (Math.abs(initialAngle) > Math.PI) ? (initialAngle - 2*Math.PI) : initialAngle;
        double initialAngleInDegrees = initialAngleInRadians * (180.0/Math.PI);
        if(initialAngleInDegrees <= -540) {
            initialAngleInDegrees += 720;
        }
        return initialAngleInDegrees;
    }

    public String instructionWithAngle(double angle) {
        Resources res = mContext.getResources();
        // Bands are 45° wide, centred on straight ahead. Negative angles turn right, positive
        // angles turn left, and anything past ±67.5° is a full turn.
        if (-22.5 < angle && angle <= 22.5 ) {
            return res.getString(R.string.AMSG_STRAIGHT);
        }
        else if (-67.5 < angle && angle < -22.5){
            return res.getString(R.string.AMSG_LITTLE_RIGHT);
        }
        else if (-360.0 < angle && angle < -67.5){
            return res.getString(R.string.AMSG_RIGHT);
        }
        else if (22.5 < angle && angle <= 67.5 ){
            return res.getString(R.string.AMSG_LITTLE_LEFT);
        }
        else if (67.5 < angle && angle <= 360.0 ){
            return res.getString(R.string.AMSG_LEFT);
        }
        return null;
    }

    /**
     * Calculate the distance between
     * point p and the segment seg, multiplied by 10000.
     */

    public static double isLineSegment(Segment seg, double pr,  PointSegment p ) {
        // With a null segment the result is 100000.
        double distance = 100000;
        if(seg!=null) {
            PointSegment a = new PointSegment(seg.b.lat - seg.a.lat, seg.b.lon - seg.a.lon);
            // translate point and line such that line goes through origin
            PointSegment b = new PointSegment(p.lat - seg.a.lat, p.lon - seg.a.lon);

            double r_num = dotProduct(b, a);
            double r_denom = dotProduct(a, a);
            PointSegment al = new PointSegment(seg.a.getLat(), seg.a.getLon());
            PointSegment bl = new PointSegment(seg.b.getLat(), seg.b.getLon());
            double s = 0.0;
            if (r_num <= 0.0) {
                s = distance(p, al);
            } else if (r_denom <= r_num) {
                s = distance(p, bl);
            } else {
                // calculate the distance from A to the perpendicular
                double r = r_num / r_denom;
                PointSegment px = new PointSegment(seg.a.lat + (r * a.lat), seg.a.lon + (r * a.lon));
                s = distance(p, px);
            }
            // The distance is in degrees, scaled by 10000. Note that distanceFrom uses 100000.
            distance = s * 10000;
        }
        return distance;
    }

}
