// Stand-in for the Baidu location SDK (not served): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving
    }

    LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    String mCoorType = "gcj02";
    boolean mIgnoreKillProcess = true;
    /** Below 1000 ms the client gives one fix per start. */
    int mScanSpan = 0;
    boolean mIsNeedAddress = false;
    boolean mOpenGps = false;

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    /** The device's coordinates are reported as they are, whatever the type. */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        mIgnoreKillProcess = ignore;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }
}
