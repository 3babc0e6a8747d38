/*
 * Adapts the Baidu SDK's LocationClient to BaseLocation. RequestLocation stores the callback and
 * builds options: accuracy mode, GCJ-02 coordinates, scan interval and address lookup. It then
 * either updates a running client or registers the listener and starts the client. The inner
 * listener forwards each usable fix to the stored callback. removeUpdate clears the callback,
 * stops the client and drops it, so the next RequestLocation builds a new client from the saved
 * context.
 */
package com.oblanix.map.baidu;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.oblanix.map.BaseLocation;
import com.oblanix.map.ILocationCallback;

/**
 * 百度定位特殊化处理
 */
public class BaiduLocation extends BaseLocation {

    private final static String TAG = "BaiduLocation";

    private ILocationCallback mCallback;
    /**
     * Created in the constructor, set to null by removeUpdate and recreated by RequestLocation;
     * hasStarted reports false while it is null.
     */
    private LocationClient mLocationClient = null;
    public BDLocationListener mLocationListener = new MapLocationListener();
    private Context mContext;


    public BaiduLocation(Context context){
        mContext = context;
        mLocationClient = new LocationClient(context);
    }

    public boolean hasStarted(){
        return mLocationClient != null && mLocationClient.isStarted();
    }

    @Override
    public void stopLocation(){

    }

    /*
     * 请求定位
     * @param mode 1:高精度, 其他:省电
     * @param minTime 定位间隔 ms
    * */
    @Override
    public void RequestLocation(String language, int mode, int minTime, ILocationCallback callback){
        mCallback = callback;
        // Rebuilds the client after removeUpdate dropped it, using the context kept from the
        // constructor.
        if(mLocationClient == null)
            mLocationClient = new LocationClient(mContext);

        LocationClientOption option = new LocationClientOption();
        // Only a mode equal to HIGHT_ACCURACY selects high accuracy; any other value, such as 0,
        // falls back to battery saving.
        if(mode == HIGHT_ACCURACY)
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        else
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType(Utils.CoorType_GCJ02);
        option.setIgnoreKillProcess(false);
        option.setScanSpan(minTime);
        option.setIsNeedAddress(true);
        // A running client only gets the new options, so repeated requests do not register the
        // listener a second time.
        if (mLocationClient.isStarted()) {
            mLocationClient.setLocOption(option);
        } else {
            mLocationClient.registerLocationListener(mLocationListener);
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        }
    }

    @Override
    public void removeUpdate(){
        mCallback = null;
        if (mLocationClient == null)
            return;
        mLocationClient.unRegisterLocationListener(mLocationListener);
        mLocationClient.stop();
        mLocationClient = null;
    }

    @Override
    public void googleGetAdress(double lat, double lng, ILocationCallback callback) {

    }

    /**
     * 定位SDK监听函数
     */
    public class MapLocationListener implements BDLocationListener {

        @Override
        public void onConnectHotSpotMessage(String message, int type) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A latitude or longitude of 0 or Double.MIN_VALUE counts as no fix and is dropped
            // without calling back.
            if (location != null && location.getLatitude() != 0 && location.getLatitude() != Double.MIN_VALUE
                    && location.getLongitude() != 0 && location.getLongitude() != Double.MIN_VALUE) {
                Log.d(TAG, "baidu city:" + location.getCity() + " coordinate: "
                        + location.getAddrStr() + "  精度:"+ location.getRadius());
                mCallback.onChange(location.getCity(), location.getLatitude(), location.getLongitude(), location.getRadius(), location.getAddrStr());
            }
        }
    }
}
