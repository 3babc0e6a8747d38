// Stand-in for the AMap location SDK (not served in this form): one fix of the device, or the report that there is none.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix as the device's GPS gives it; error code 0. With no fix the error code tells why and the
 * coordinates are 0.
 */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    /** No fix to be had: the GPS provider has none, or is off. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;
    /** The app may not read the device's location. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int mErrorCode = LOCATION_SUCCESS;
    private String mCity;
    private String mAddress;

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode) {
        super("gps");
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getCity() {
        return mCity;
    }

    void setCity(String city) {
        mCity = city;
    }

    public String getAddress() {
        return mAddress;
    }

    void setAddress(String address) {
        mAddress = address;
    }
}
