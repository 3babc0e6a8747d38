/*
 * Entry point for location updates that forwards every call to a BaiduLocation. getInstance
 * creates a shared instance on its first call, using that call's context, and returns the same
 * object afterwards. The constructor is also public, so callers can build separate instances.
 */
package com.oblanix.tasker.map;

import android.content.Context;

import com.oblanix.tasker.map.baidu.BaiduLocation;
import com.oblanix.tasker.ui.interf.BBTLocationCallback;

public class BBTLocationClient {

    private final static int PROVIDER_SYSTEM = 1;
    private final static int PROVIDER_BAIDU = 2;
    private final static int PROVIDER_GAODE = 3;
    private final static int location_provider=PROVIDER_BAIDU;
    public static BBTLocationClient  mBBTLocation;
    BaseLocation mLocation;
    public static BBTLocationClient getInstance(Context appConetxt){
        if(mBBTLocation==null){
            mBBTLocation=new BBTLocationClient(appConetxt);
        }
        return mBBTLocation;
    }
    public BBTLocationClient(Context appContext){
        mLocation = new BaiduLocation(appContext);
    }
    /**
     * 请求坐标;
     * @param mode 模式,BATTERY_SAVING 省电模式,HIGHT_ACCURACY 高精度模式;
     * @param minTime 最小间隔时间
     * @param callback 定位回调;
     */
    public void requestLocation(int mode, int minTime,BBTLocationCallback callback){
        mLocation.RequestLocation(mode,minTime, callback);
    }
    public void stopRequestLocation(){
        mLocation.removeUpdate();
    }

    public boolean getStarted(){
        // The cast depends on the constructor assigning a BaiduLocation to mLocation.
        return ((BaiduLocation)mLocation).hasStarted();
    }
    


}
