// Stand-in for the AMap route search (not served in this form): computes straight legs through the pass-by points, great-circle distance.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The AMap route server can't be had. A query is answered on the main thread, as the SDK does,
 * with one path: straight legs from the start through the pass-by points to the end, its length
 * by the great-circle formula. Code 1000 is success; a query without both ends gets 1901.
 */
public class RouteSearch {

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMS = 1901;
    private static final double EARTH_RADIUS_M = 6371008.8;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener mListener;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint mFrom;
        private final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }

        public LatLonPoint getFrom() {
            return mFrom;
        }

        public LatLonPoint getTo() {
            return mTo;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo mFromAndTo;
        private final int mMode;
        private final List<LatLonPoint> mPassedByPoints;

        /** Avoided areas and roads are not used: the legs are straight. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
            // The mode is only stored and never changes the computed path, unlike the real search,
            // where it picks the driving strategy.
            mMode = mode;
            mPassedByPoints = passedByPoints;
        }

        public FromAndTo getFromAndTo() {
            return mFromAndTo;
        }

        public int getMode() {
            return mMode;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return mPassedByPoints;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo mFromAndTo;
        private final int mMode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            mFromAndTo = fromAndTo;
            // The walking mode is likewise only stored and has no effect on the computed path.
            mMode = mode;
        }

        public FromAndTo getFromAndTo() {
            return mFromAndTo;
        }

        public int getMode() {
            return mMode;
        }
    }

    /**
     * The context is ignored because no route server is reached, whereas the real search uses it
     * to query the AMap route service.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FromAndTo ends = query == null ? null : query.getFromAndTo();
                DriveRouteResult result = null;
                int code = CODE_INVALID_PARAMS;
                List<LatLonPoint> points = points(ends, query == null ? null : query.getPassedByPoints());
                if (points != null) {
                    List<DrivePath> paths = new ArrayList<DrivePath>();
                    paths.add(new DrivePath(points, length(points)));
                    result = new DriveRouteResult(ends.getFrom(), ends.getTo(), paths);
                    code = CODE_SUCCESS;
                }
                if (mListener != null) {
                    mListener.onDriveRouteSearched(result, code);
                }
            }
        });
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FromAndTo ends = query == null ? null : query.getFromAndTo();
                WalkRouteResult result = null;
                int code = CODE_INVALID_PARAMS;
                List<LatLonPoint> points = points(ends, null);
                if (points != null) {
                    List<WalkPath> paths = new ArrayList<WalkPath>();
                    paths.add(new WalkPath(points, length(points)));
                    result = new WalkRouteResult(ends.getFrom(), ends.getTo(), paths);
                    code = CODE_SUCCESS;
                }
                if (mListener != null) {
                    mListener.onWalkRouteSearched(result, code);
                }
            }
        });
    }

    /** Start, pass-by points in order, end; null when an end is missing. */
    private static List<LatLonPoint> points(FromAndTo ends, List<LatLonPoint> passedBy) {
        if (ends == null || ends.getFrom() == null || ends.getTo() == null) {
            return null;
        }
        List<LatLonPoint> points = new ArrayList<LatLonPoint>();
        points.add(ends.getFrom());
        if (passedBy != null) {
            for (LatLonPoint p : passedBy) {
                if (p != null) {
                    points.add(p);
                }
            }
        }
        points.add(ends.getTo());
        return points;
    }

    private static float length(List<LatLonPoint> points) {
        double sum = 0;
        for (int i = 1; i < points.size(); i++) {
            sum += distance(points.get(i - 1), points.get(i));
        }
        return (float) sum;
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
