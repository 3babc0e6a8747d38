// Stand-in for the AMap map SDK (not served in this form): a marker the map keeps.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> mOwner;
    private LatLng mPosition;
    private final BitmapDescriptor mIcon;

    /** owner is the map's list of markers; remove() takes the marker out of it. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        mOwner = owner;
        mPosition = options.getPosition();
        mIcon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    /** The stand-in shows no info windows. */
    public void hideInfoWindow() {
    }

    public void remove() {
        mOwner.remove(this);
    }
}
