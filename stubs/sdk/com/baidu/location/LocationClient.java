// Stand-in for the Baidu location SDK (not served): reports the device's position from Android's GPS provider.
package com.baidu.location;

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
 * After start() the listeners get the device's last known GPS fix (or a report that there is
 * none), then every fix the GPS provider gives, at most once per scan span. A scan span below
 * 1000 ms gives one fix per start.
 */
public class LocationClient {

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mGpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            report(null);
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option != null ? option : new LocationClientOption();
        if (mStarted) {
            requestUpdates();
        }
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        Location last = null;
        try {
            last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            last = null;
        }
        final Location first = last;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted) {
                    report(first);
                }
            }
        });
        requestUpdates();
    }

    public void stop() {
        mStarted = false;
        mLocationManager.removeUpdates(mGpsListener);
    }

    /**
     * In this stub only the option's scan span is read (and, in report, its address flag);
     * location mode, coordinate type and the open-GPS flag have no effect, whereas the Baidu SDK
     * uses them to choose between GPS and network positioning and to convert coordinates into the
     * type asked for.
     */
    private void requestUpdates() {
        mLocationManager.removeUpdates(mGpsListener);
        if (mOption.mScanSpan < 1000) {
            return;
        }
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mOption.mScanSpan, 0,
                    mGpsListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            report(null);
        }
    }

    private void report(Location fix) {
        BDLocation location;
        if (fix == null) {
            location = new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0f, null, null);
        } else {
            String city = null;
            String addr = null;
            // In this stub the address comes from Android's Geocoder rather than from the Baidu
            // server. City and address stay null when no geocoder is present or the lookup fails.
            if (mOption.mIsNeedAddress) {
                Address address = lookUpAddress(fix.getLatitude(), fix.getLongitude());
                if (address != null) {
                    city = address.getLocality();
                    addr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                }
            }
            location = new BDLocation(fix.getLatitude(), fix.getLongitude(),
                    fix.getAccuracy(), city, addr);
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(location);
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
