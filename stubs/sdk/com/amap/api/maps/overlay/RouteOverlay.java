// Stand-in for the AMap map SDK's route overlays (old SDK classes, not served): puts a path on a map as a line and end markers.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;

import java.util.ArrayList;
import java.util.List;

/** The line of a path with a marker at its start and its end; subclasses may change the marker images. */
public class RouteOverlay {

    protected final Context mContext;
    protected final AMap mAMap;
    private final Path mPath;
    private final LatLonPoint mStart;
    private final LatLonPoint mEnd;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mLines = new ArrayList<Polyline>();

    RouteOverlay(Context context, AMap amap, Path path, LatLonPoint start, LatLonPoint end) {
        mContext = context;
        mAMap = amap;
        mPath = path;
        mStart = start;
        mEnd = end;
    }

    /**
     * Start and end both get the map's default marker here, while the real overlay shows distinct
     * start and end images.
     */
    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker();
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.defaultMarker();
    }

    public void addToMap() {
        if (mPath != null && mPath.getPolyline().size() > 1) {
            PolylineOptions line = new PolylineOptions();
            for (LatLonPoint p : mPath.getPolyline()) {
                line.add(latLng(p));
            }
            mLines.add(mAMap.addPolyline(line));
        }
        addMarker(mStart, getStartBitmapDescriptor());
        addMarker(mEnd, getEndBitmapDescriptor());
    }

    void addMarker(LatLonPoint point, BitmapDescriptor icon) {
        if (point != null) {
            mMarkers.add(mAMap.addMarker(new MarkerOptions().position(latLng(point)).icon(icon)));
        }
    }

    public void removeFromMap() {
        for (Marker m : mMarkers) {
            m.remove();
        }
        for (Polyline l : mLines) {
            l.remove();
        }
        mMarkers.clear();
        mLines.clear();
    }

    /** Moves the camera so that the whole path shows. */
    public void zoomToSpan() {
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        if (mStart != null) {
            bounds.include(latLng(mStart));
        }
        if (mEnd != null) {
            bounds.include(latLng(mEnd));
        }
        if (mPath != null) {
            for (LatLonPoint p : mPath.getPolyline()) {
                bounds.include(latLng(p));
            }
        }
        LatLngBounds box = bounds.build();
        if (box != null) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(box, 50));
        }
    }

    static LatLng latLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
