/*
 * Tests whether a coordinate lies inside a polygon by even-odd ray casting, with longitude as x
 * and latitude as y. Each vertex is paired with the next, the last wrapping to the first, and an
 * odd number of edges crossed by a ray running east from the point means inside.
 */
package com.syrivan.skitudelibrary.Geofencing;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class PoligonGeofenceHelper {

    public static boolean pointIsInRegion(double location_lat, double location_lng, ArrayList<LatLng> mLatLngArray){
        LatLng point = new LatLng(location_lat, location_lng);
        // j runs one ahead of i and wraps to 0 at the last vertex, which closes the polygon; an
        // empty list gives zero crossings and so false.
        int i, j = 0;

        int intersections = 0;

        for(i=0; i<mLatLngArray.size(); i++){
            LatLng latLng = mLatLngArray.get(i);
            j++;
            if(j >= mLatLngArray.size()){
                j=0;
            }
            if(RayCrossesSegment(point, latLng, mLatLngArray.get(j))){
                intersections++;
            }
        }

        if((intersections % 2) == 1){ // odd = inside, even = outside;
            return true;
        } else {
            return false;
        }
    }

    // test if a point is crossed by a segment
    public static boolean RayCrossesSegment(LatLng point, LatLng a, LatLng b) {
        double px = point.longitude,
                py = point.latitude,
                ax = a.longitude,
                ay = a.latitude,
                bx = b.longitude,
                by = b.latitude;
        if (ay > by) {
            ax = b.longitude;
            ay = b.latitude;
            bx = a.longitude;
            by = a.latitude;
        }
        // alter longitude to cater for 180 degree crossings
        if (px < 0) { px += 360; }
        if (ax < 0) { ax += 360; }
        if (bx < 0) { bx += 360; }

        // Moving the point slightly off a vertex's latitude keeps a ray through a shared vertex
        // from counting both of its edges.
        if (py == ay || py == by) py += 0.00000001;
        if ((py > by || py < ay) || (px > Math.max(ax, bx))) return false;
        if (px < Math.min(ax, bx)) return true;

        // Example: a=(0,0), b=(2,2), point (0.5,1) gives red=1 and blue=2, so the point lies left
        // of the edge and the ray crosses it.
        double red = (ax != bx) ? ((by - ay) / (bx - ax)) : Float.MAX_VALUE;
        double blue = (ax != px) ? ((py - ay) / (px - ax)) : Float.MAX_VALUE;
        return (blue >= red);
    }
}
