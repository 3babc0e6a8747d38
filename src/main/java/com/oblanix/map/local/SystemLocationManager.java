package com.oblanix.map.local;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Android's own location, smoothed: readings of the GPS and/or network providers go through a
 * simple Kalman filter (the reading's accuracy is its error, which grows with time at
 * {@link #SPEED_M_S}) before the listener hears them, at most once per filter time.
 */
public class SystemLocationManager {

    public enum UseProvider {
        GPS, NET, GPS_AND_NET
    }

    /** How fast the estimate may drift between readings, in m/s. */
    private static final float SPEED_M_S = 3f;

    private final LocationManager mLocationManager;
    private final Map<LocationListener, Filter> mFilters = new HashMap<LocationListener, Filter>();

    public SystemLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @param netTime    minimum time between network readings, ms
     * @param gpsTime    minimum time between GPS readings, ms
     * @param filterTime minimum time between two filtered fixes given to the listener, ms
     * @param forwardProviderUpdates whether the listener also hears providers being switched on and off
     */
    public void requestLocationUpdates(UseProvider provider, long netTime, long gpsTime, long filterTime,
            LocationListener listener, boolean forwardProviderUpdates) {
        removeUpdates(listener);
        Filter filter = new Filter(listener, filterTime, forwardProviderUpdates);
        mFilters.put(listener, filter);
        if (provider != UseProvider.NET) {
            request(LocationManager.GPS_PROVIDER, gpsTime, filter);
        }
        if (provider != UseProvider.GPS) {
            request(LocationManager.NETWORK_PROVIDER, netTime, filter);
        }
    }

    public void removeUpdates(LocationListener listener) {
        Filter filter = mFilters.remove(listener);
        if (filter != null) {
            mLocationManager.removeUpdates(filter);
        }
    }

    private void request(String provider, long minTime, Filter filter) {
        try {
            mLocationManager.requestLocationUpdates(provider, minTime, 0, filter, Looper.getMainLooper());
        } catch (IllegalArgumentException | SecurityException e) {
            // the device lacks this provider, or the app may not use it
        }
    }

    private static class Filter implements LocationListener {
        private final LocationListener mListener;
        private final long mFilterTime;
        private final boolean mForward;
        private double mLat;
        private double mLng;
        private double mVariance = -1;
        private long mTime;
        private long mLastOut = -1;

        Filter(LocationListener listener, long filterTime, boolean forward) {
            mListener = listener;
            mFilterTime = filterTime;
            mForward = forward;
        }

        @Override
        public void onLocationChanged(Location reading) {
            float accuracy = Math.max(reading.getAccuracy(), 1f);
            long now = SystemClock.elapsedRealtime();
            if (mVariance < 0) {
                mLat = reading.getLatitude();
                mLng = reading.getLongitude();
                mVariance = accuracy * accuracy;
            } else {
                mVariance += (now - mTime) / 1000.0 * SPEED_M_S * SPEED_M_S;
                double gain = mVariance / (mVariance + accuracy * accuracy);
                mLat += gain * (reading.getLatitude() - mLat);
                mLng += gain * (reading.getLongitude() - mLng);
                mVariance = (1 - gain) * mVariance;
            }
            mTime = now;
            if (mLastOut >= 0 && now - mLastOut < mFilterTime) {
                return;
            }
            mLastOut = now;
            Location fix = new Location(reading);
            fix.setLatitude(mLat);
            fix.setLongitude(mLng);
            fix.setAccuracy((float) Math.sqrt(mVariance));
            mListener.onLocationChanged(fix);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (mForward) {
                mListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (mForward) {
                mListener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (mForward) {
                mListener.onProviderDisabled(provider);
            }
        }
    }
}
