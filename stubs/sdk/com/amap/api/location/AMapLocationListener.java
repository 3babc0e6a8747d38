// Stand-in for the AMap location SDK (not served in this form): the listener of an AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
