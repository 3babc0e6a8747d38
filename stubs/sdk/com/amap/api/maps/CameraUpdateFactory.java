// Stand-in for the AMap map SDK (not served in this form): makes camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    private static final float DEFAULT_ZOOM = 10f;
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return c == null ? new CameraPosition(null, zoom, 0, 0)
                        : new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return c == null ? new CameraPosition(target, DEFAULT_ZOOM, 0, 0)
                        : new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return position;
            }
        };
    }

    /**
     * Centres the box, and zooms so that its larger side (in degrees) takes about one 256-pixel
     * tile width at that zoom. The padding, in pixels, is not used: the stand-in draws nothing.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                double lat = (bounds.southwest.latitude + bounds.northeast.latitude) / 2;
                double lng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
                double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                        bounds.northeast.longitude - bounds.southwest.longitude);
                float zoom = span <= 0 ? MAX_ZOOM
                        : (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(360 / span) / Math.log(2)));
                return new CameraPosition(new LatLng(lat, lng), zoom, c == null ? 0 : c.tilt, c == null ? 0 : c.bearing);
            }
        };
    }
}
