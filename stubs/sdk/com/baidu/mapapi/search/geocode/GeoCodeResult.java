// Stand-in for the Baidu geocode search (not served): the answer to a geocode query.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** Without the Baidu server no point is known for an address: the location is null. */
public class GeoCodeResult {

    private final String mAddress;
    private final LatLng mLocation;

    GeoCodeResult(String address, LatLng location) {
        mAddress = address;
        mLocation = location;
    }

    public String getAddress() {
        return mAddress;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
