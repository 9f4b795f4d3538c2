// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory: camera moves to a
// point and zoom, to a CameraPosition, or to fit bounds (Web Mercator, 256 dp world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height, density) -> new CameraPosition(latLng, clamp(zoom)));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(cameraPosition.target, clamp(cameraPosition.zoom)));
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the padded view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            double availableWidth = width - 2.0 * padding;
            double availableHeight = height - 2.0 * padding;
            if (availableWidth <= 0 || availableHeight <= 0) {
                throw new IllegalStateException("View size is too small after padding is applied.");
            }
            double worldAtZoom0 = 256 * density;
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double spanY = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
            double zoom = MAX_ZOOM;
            if (spanX > 0) {
                zoom = Math.min(zoom, log2(availableWidth / (spanX * worldAtZoom0)));
            }
            if (spanY > 0) {
                zoom = Math.min(zoom, log2(availableHeight / (spanY * worldAtZoom0)));
            }
            return new CameraPosition(bounds.getCenter(), clamp((float) zoom));
        });
    }

    /** Web Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
