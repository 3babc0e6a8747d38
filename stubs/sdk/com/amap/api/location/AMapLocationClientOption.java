// Stand-in for the AMap location SDK (not served in this form): the options of an AMapLocationClient.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy, Battery_Saving
    }

    AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;
    long mInterval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mLocationMode = mode;
        return this;
    }

    /** Time between two fixes, in ms. */
    public AMapLocationClientOption setInterval(long interval) {
        mInterval = interval;
        return this;
    }
}
