// Stand-in for the AMap location SDK (not served in this form): reports the device's position from Android's GPS provider.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * After startLocation() the listeners get the device's last known GPS fix (or an error code when
 * there is none), then every fix the GPS provider gives, at most once per interval. City and
 * address come from Android's Geocoder where the device has one.
 */
public class AMapLocationClient {

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;

    private final LocationListener mGpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location, AMapLocation.LOCATION_SUCCESS);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            report(null, AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option != null ? option : new AMapLocationClientOption();
        if (mStarted) {
            requestUpdates();
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        mListeners.remove(listener);
    }

    public void startLocation() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        Location last;
        int error = AMapLocation.LOCATION_SUCCESS;
        try {
            last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                error = AMapLocation.ERROR_CODE_FAILURE_LOCATION;
            }
        } catch (SecurityException e) {
            last = null;
            error = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
        }
        final Location first = last;
        final int firstError = error;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted) {
                    report(first, firstError);
                }
            }
        });
        requestUpdates();
    }

    public void stopLocation() {
        mStarted = false;
        mLocationManager.removeUpdates(mGpsListener);
    }

    public void onDestroy() {
        stopLocation();
        mListeners.clear();
    }

    private void requestUpdates() {
        mLocationManager.removeUpdates(mGpsListener);
        try {
            // Only Android's GPS provider is asked, with the option's interval and no minimum
            // distance, and the option's other settings are not read here; AMap's own client can
            // also locate by Wi-Fi and cell towers, and honours settings such as one-time
            // location.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(mOption.mInterval, 0), 0,
                    mGpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            report(null, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        } catch (IllegalArgumentException e) {
            report(null, AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        }
    }

    private void report(Location fix, int errorCode) {
        AMapLocation location;
        if (fix == null) {
            location = new AMapLocation(errorCode);
        } else {
            // The fix is passed on in the device's own WGS-84 coordinates, unconverted, whereas
            // AMap reports positions in mainland China in the GCJ-02 system its maps use.
            location = new AMapLocation(fix);
            Address address = lookUpAddress(fix.getLatitude(), fix.getLongitude());
            if (address != null) {
                location.setCity(address.getLocality());
                location.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
            }
        }
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(mListeners)) {
            listener.onLocationChanged(location);
        }
    }

    private Address lookUpAddress(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(mContext).getFromLocation(latitude, longitude, 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
