// Stand-in for the AMap map SDK (not served in this form): a line the map keeps.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polyline {

    private final List<Polyline> mOwner;
    private final List<LatLng> mPoints;

    /** owner is the map's list of lines; remove() takes the line out of it. */
    public Polyline(List<Polyline> owner, PolylineOptions options) {
        mOwner = owner;
        mPoints = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
