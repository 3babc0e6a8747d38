// Stand-in for the AMap search SDK (not served in this form): a computed path, its points and length.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class Path {

    private final List<LatLonPoint> mPolyline;
    private final float mDistance;

    Path(List<LatLonPoint> polyline, float distance) {
        mPolyline = Collections.unmodifiableList(polyline);
        mDistance = distance;
    }

    /** The points the path runs through, start and end included. */
    public List<LatLonPoint> getPolyline() {
        return mPolyline;
    }

    /** Length in metres. */
    public float getDistance() {
        return mDistance;
    }
}
