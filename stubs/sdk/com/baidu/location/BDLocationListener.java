// Stand-in for the Baidu location SDK (not served): the listener of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    /** Newer SDKs add this; older listeners don't implement it. */
    default void onConnectHotSpotMessage(String message, int type) {
    }
}
