// Stand-in for the AMap map SDK's driving route overlay (an old SDK class, not served): a driving path on a map.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.List;

/** Besides the line and its ends, a marker at each pass-by point while node icons are visible. */
public class DrivingRouteOverlay extends RouteOverlay {

    private final List<LatLonPoint> mThroughPoints;
    private boolean mNodeIconVisible = true;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end) {
        this(context, amap, path, start, end, null);
    }

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end,
            List<LatLonPoint> throughPoints) {
        super(context, amap, path, start, end);
        mThroughPoints = throughPoints;
    }

    public void setNodeIconVisibility(boolean visible) {
        mNodeIconVisible = visible;
    }

    @Override
    public void addToMap() {
        super.addToMap();
        if (mNodeIconVisible && mThroughPoints != null) {
            for (LatLonPoint p : mThroughPoints) {
                addMarker(p, BitmapDescriptorFactory.defaultMarker());
            }
        }
    }
}
