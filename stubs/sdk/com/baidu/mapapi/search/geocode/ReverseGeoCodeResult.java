// Stand-in for the Baidu geocode search (not served): the answer to a reverse geocode query.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** Without the Baidu server no address is known for a point: the address is null. */
public class ReverseGeoCodeResult {

    private final LatLng mLocation;
    private final String mAddress;

    ReverseGeoCodeResult(LatLng location, String address) {
        mLocation = location;
        mAddress = address;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public String getAddress() {
        return mAddress;
    }
}
