// Stand-in for the AMap search SDK (not served in this form): the answer to a driving route search.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult extends RouteResult {

    private final List<DrivePath> mPaths;

    DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<DrivePath> paths) {
        super(startPos, targetPos);
        mPaths = paths;
    }

    public List<DrivePath> getPaths() {
        return mPaths;
    }
}
