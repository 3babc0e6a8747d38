/*
 * Serves locations from the Android platform through SystemLocationManager. Callers choose a
 * provider set and intervals. The public request methods hand caller listeners straight to the
 * manager. RequestLocation instead routes fixes through the internal mLocationListener. That
 * listener reverse-geocodes each fix to a city and passes the city, coordinates and accuracy, with
 * an empty address, to the stored callback. removeUpdate() detaches only that internal listener,
 * while removeUpdate(listener) detaches a caller's own.
 */
package com.oblanix.map.local;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.oblanix.map.BaseLocation;
import com.oblanix.map.ILocationCallback;

import java.io.IOException;
import java.util.List;

/**
 * 系统定位类
 */
public class SystemLocation extends BaseLocation {

    // gps监听
    private static final long GPS_TIME = 1000;
    // network监听
    private static final long NET_TIME = 5000;
    // gps数据过滤器
    private static final long FILTER_TIME = 5000;

    /**
     * Shared by every request and removal method; each call names a provider set, three timing
     * values and a listener.
     */
    private SystemLocationManager mKalmanLocationManager;
    private Geocoder mGeocoder;
    /**
     * Set by RequestLocation and read by mLocationListener on each fix.
     */
    ILocationCallback mCallback;
    private Context mContext;

    public SystemLocation(Context context) {
        mKalmanLocationManager = new SystemLocationManager(context);
        mGeocoder = new Geocoder(context);
    }

    /**
     * 开启所有providers卡尔曼定位
     *
     * @param locationListener 定位监听
     */
    public void requestLocation(LocationListener locationListener) {
        // Uses both providers with the class constants, passed in the order network 5000 ms, GPS
        // 1000 ms, filter 5000 ms.
        mKalmanLocationManager.requestLocationUpdates(SystemLocationManager.UseProvider.GPS_AND_NET, NET_TIME, GPS_TIME, FILTER_TIME, locationListener, true);
    }

    public void requestLocationGPS(LocationListener locationListener, long time) {
        // GPS only; the caller's time fills the second timing slot and the other two are 0.
        mKalmanLocationManager.requestLocationUpdates(SystemLocationManager.UseProvider.GPS, 0, time, 0, locationListener, true);
    }

    public void requestLocationNet(LocationListener locationListener, long time) {
        // Network only; the caller's time fills the last timing slot while the GPS slot is 0.
        mKalmanLocationManager.requestLocationUpdates(SystemLocationManager.UseProvider.NET, NET_TIME, 0, time, locationListener, true);
    }

    public void removeUpdate(LocationListener locationListener) {
        mKalmanLocationManager.removeUpdates(locationListener);
    }

    public String getCity(double latitude, double longitude) {
        List<Address> addList = null;
        String city = "";
        try {
            // Asks for at most one result; on IOException the list stays null and an empty city is
            // returned.
            addList = mGeocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addList != null && addList.size() > 0) {
            // Joins the locality of each returned address; with a limit of one this yields at most
            // one name.
            for (int i = 0; i < addList.size(); i++) {
                Address add = addList.get(i);
                // A null locality adds nothing.
                city += add.getLocality() != null ? add.getLocality() : "";
            }
        }
        if (city != null && city.length() != 0) {
            Log.d("getcity", "city:" + city);
        }
        return city;
    }

    /**
     * Internal listener that RequestLocation registers and removeUpdate() removes.
     */
    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Each fix is reverse-geocoded before the callback, so the city is empty when lookup
            // fails or finds no locality.
            String city = getCity(location.getLatitude(), location.getLongitude());
            mCallback.onChange(city,
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAccuracy(),
                    "");
        }
    };

    @Override
    public void RequestLocation(String language, int mode, int minTime, ILocationCallback callback) {
        mCallback = callback;
        // Any mode other than HIGHT_ACCURACY uses the network provider only. Both branches pass
        // NET_TIME as the last timing value.
        if (mode == HIGHT_ACCURACY) {
            mKalmanLocationManager.requestLocationUpdates(SystemLocationManager.UseProvider.GPS_AND_NET, NET_TIME, GPS_TIME, NET_TIME, mLocationListener, true);
        } else {
            mKalmanLocationManager.requestLocationUpdates(SystemLocationManager.UseProvider.NET, NET_TIME, GPS_TIME, NET_TIME, mLocationListener, true);
        }
    }

    @Override
    public void removeUpdate() {
        // Listeners passed to requestLocation, requestLocationGPS or requestLocationNet stay
        // registered; they need removeUpdate(listener).
        mKalmanLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    public void stopLocation() {

    }

    @Override
    public void googleGetAdress(double lat, double lng, ILocationCallback callback) {

    }
}
