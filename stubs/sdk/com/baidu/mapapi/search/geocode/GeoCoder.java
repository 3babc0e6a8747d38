// Stand-in for the Baidu geocode search (not served): answers each query from the data it was given.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

/**
 * The Baidu geocoding server can't be had: each query is answered, on the main thread as the SDK
 * does, with what the query itself holds.
 */
public class GeoCoder {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }

    public boolean geocode(GeoCodeOption option) {
        String address = join(option.mCity, option.mAddress);
        final GeoCodeResult result = new GeoCodeResult(address, null);
        return mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.mLocation, null);
        return mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    private static String join(String city, String address) {
        StringBuilder sb = new StringBuilder();
        if (city != null) {
            sb.append(city);
        }
        if (address != null) {
            sb.append(address);
        }
        return sb.toString();
    }
}
