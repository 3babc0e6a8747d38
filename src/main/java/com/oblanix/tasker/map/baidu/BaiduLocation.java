/*
 * Implements BaseLocation with the Baidu location SDK. The LocationClient lives in a static field,
 * so each new BaiduLocation replaces the client that all instances use. RequestLocation starts the
 * client with the requested mode and interval on first use; if it is already running, it only
 * applies new options. removeUpdate unregisters the listener and stops the client. The inner
 * listener drops fixes whose latitude or longitude is 0 or Double.MIN_VALUE and passes the rest to
 * the most recent callback.
 */
package com.oblanix.tasker.map.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.map.BaseLocation;
import com.oblanix.tasker.ui.interf.BBTLocationCallback;

public class BaiduLocation extends BaseLocation{
	public BDLocationListener mLocationListener = new MapLocationListener();
	private static LocationClient mLocationClient=null;
	public boolean hasStarted(){
		return mLocationClient!=null&&mLocationClient.isStarted();
	}
	private BBTLocationCallback mCallback;
	public BaiduLocation(Context appConetxt) {
		mLocationClient = new LocationClient(appConetxt);
		
	}
	@Override
    public void RequestLocation(int mode,int minTime,BBTLocationCallback callback){
        // The callback is replaced on every call, in both branches, so only the latest caller
        // receives fixes.
        mCallback=callback;
        // When the client is running, the listener is already registered, so this branch only
        // swaps options and does not register it a second time.
        if(mLocationClient.isStarted()){
        	LocationClientOption tOption = new LocationClientOption();
    		// Any mode other than HIGHT_ACCURACY, not only BATTERY_SAVING, selects battery-saving
    		// mode.
    		if (mode == HIGHT_ACCURACY) {
    			tOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    		} else {
    			tOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
    		}
    		tOption.setIgnoreKillProcess(false); // 进程被杀时是否停止定位
    		tOption.setCoorType("bd09ll");
    		tOption.setScanSpan(minTime); // 多长时间定位一次
    		tOption.setIsNeedAddress(true);
    		mLocationClient.setLocOption(tOption);	
            KMLog.d("update lbs request return!");
        }else{
            KMLog.d("update lbs request !");
            mLocationClient.registerLocationListener(mLocationListener);
            LocationClientOption tOption = new LocationClientOption();
    		if (mode == HIGHT_ACCURACY) {
    			tOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    		} else {
    			tOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
    		}
    		tOption.setIgnoreKillProcess(false); // 进程被杀时是否停止定位
    		tOption.setCoorType("bd09ll");
    		tOption.setScanSpan(minTime); // 多长时间定位一次
    		tOption.setIsNeedAddress(true);
    		mLocationClient.setLocOption(tOption);
    		mLocationClient.start();
        }
	}
	@Override
	public void removeUpdate() {
		mLocationClient.unRegisterLocationListener(mLocationListener);
		mLocationClient.stop();
	}

	 
	public class MapLocationListener implements BDLocationListener {
		 
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
            KMLog.d("update lbs baidu-Latitude"+location.getLatitude()+" Longitude:"+location.getLongitude()+"  Radius:"+location.getRadius());
			// Fixes with a zero or Double.MIN_VALUE coordinate are logged above but never reach
			// the callback. For example, latitude 0.0 with any longitude is dropped.
			if (null != location && location.getLatitude() != 0.0D&&location.getLatitude()!=Double.MIN_VALUE&&location.getLongitude()!=0.0D&&location.getLongitude()!=Double.MIN_VALUE) {	
				mCallback.onChange(location.getCity(),location.getLatitude(),location.getLongitude(),location.getRadius(),location.getAddrStr());
			}

		}
 
	}


	
	
}
