// Stand-in for the AMap map SDK (not served in this form): keeps the camera, markers and lines the code puts on the map.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map of a MapView: it keeps what is added to it and draws no tiles. */
public class AMap {

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition;
    private MyLocationStyle mMyLocationStyle;

    AMap() {
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition);
    }

    /** Null until the camera is first moved. */
    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    /** The map draws no location dot. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    /** With moveToCenter the camera shows all the new markers. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> markers = new ArrayList<Marker>();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (MarkerOptions o : options) {
            markers.add(addMarker(o));
            if (o.getPosition() != null) {
                bounds.include(o.getPosition());
            }
        }
        LatLngBounds box = bounds.build();
        if (moveToCenter && box != null) {
            moveCamera(CameraUpdateFactory.newLatLngBounds(box, 0));
        }
        return markers;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(mPolylines, options);
        mPolylines.add(line);
        return line;
    }

    /** Takes every marker and line off the map. */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    public List<Marker> getMapScreenMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(mMarkers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<Polyline>(mPolylines));
    }
}
