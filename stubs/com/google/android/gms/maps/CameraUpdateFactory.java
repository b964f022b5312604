// Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps). newLatLngBounds
// computes the Web Mercator zoom that fits the bounds inside the map less its padding, as the map
// does; like the map, it needs the map view laid out (non-zero size).
package com.google.android.gms.maps;

import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /** Width in dp of the whole world at zoom 0. */
    private static final double WORLD_DP = 256.0;
    private static final double MAX_MERCATOR_LAT = 85.05112878;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, Rect padding, float density) {
                return new CameraPosition(cameraPosition.target, clampZoom(cameraPosition.zoom),
                        cameraPosition.tilt, cameraPosition.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, Rect padding, float density) {
                return new CameraPosition(latLng, clampZoom(zoom), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingPx) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, Rect padding, float density) {
                if (widthPx <= 0 || heightPx <= 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                double availableWidth = (widthPx - padding.left - padding.right - 2.0 * paddingPx) / density;
                double availableHeight = (heightPx - padding.top - padding.bottom - 2.0 * paddingPx) / density;

                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    lngSpan += 360.0;
                }
                double xFraction = lngSpan / 360.0;
                double yFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);

                double zoom = CameraUpdate.MAX_ZOOM;
                if (xFraction > 0) {
                    zoom = Math.min(zoom, log2(availableWidth / (WORLD_DP * xFraction)));
                }
                if (yFraction > 0) {
                    zoom = Math.min(zoom, log2(availableHeight / (WORLD_DP * yFraction)));
                }
                if (Double.isNaN(zoom)) {
                    zoom = CameraUpdate.MIN_ZOOM;
                }
                return new CameraPosition(bounds.getCenter(), clampZoom((float) zoom), 0f, 0f);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_MERCATOR_LAT, Math.min(MAX_MERCATOR_LAT, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
