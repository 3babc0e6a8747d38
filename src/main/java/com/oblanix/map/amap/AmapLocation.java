/*
 * Adapts the AMap location client to the shared location base type. A request configures and
 * starts the client, the client calls back into onLocationChanged, and successful fixes are passed
 * to the caller's callback. The constructor creates the client, stopLocation destroys and nulls
 * it, and the next request creates it again. removeUpdate only detaches the listener and stops
 * updates, and the address lookup method does nothing.
 */
package com.oblanix.map.amap;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.oblanix.map.BaseLocation;
import com.oblanix.map.ILocationCallback;

public class AmapLocation extends BaseLocation implements AMapLocationListener {

	private static final String TAG = "AmapLocation";
	private Context mContext;
	private AMapLocationClient mLocationClient;
	private ILocationCallback  mCallback;
	public AmapLocation(Context appContext){
		mContext=appContext;
		mLocationClient =  new AMapLocationClient(appContext);
	}
	@Override
	public void RequestLocation(String language, int mode, int interval,
			ILocationCallback callbackhandler) {
		// the client is released by stopLocation(), so create it again when needed
		if (mLocationClient == null) {
			mLocationClient =  new AMapLocationClient(mContext);
			
		}
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		// Only HIGHT_ACCURACY selects high accuracy; any other value falls back to battery saving.
		if(mode==HIGHT_ACCURACY){
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		}else{
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		}
		// The interval is passed through unchanged as the update period in milliseconds.
		mLocationOption.setInterval(interval);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.setLocationListener(this);
		mLocationClient.startLocation();
		// Stored for onLocationChanged, which forwards every successful fix to it.
		mCallback = callbackhandler;
	}

	@Override
	public void removeUpdate() {
		// This keeps the client object alive so a later request can reuse it, but it needs a live
		// client and so cannot follow stopLocation.
		mLocationClient.unRegisterLocationListener(this);
		mLocationClient.stopLocation();
	}

	@Override
	public void stopLocation() {
		// Releases the client; setting it to null makes the next RequestLocation build a new one.
		mLocationClient.onDestroy();
		mLocationClient=null;
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Error code 0 marks a successful fix; failed fixes reach no callback.
			if (amapLocation.getErrorCode() == 0) {
				//定位成功回调信息，设置相关消息
				Log.d(TAG, "amap city:"+amapLocation.getCity()+" coordinate: "+amapLocation.getAddress()+"  \u7cbe\u5ea6:"+amapLocation.getAccuracy());
				mCallback.onChange(amapLocation.getCity(), amapLocation.getLatitude(), amapLocation.getLongitude(), amapLocation.getAccuracy(), amapLocation.getAddress());
			}
		}
	}
	@Override
	public void googleGetAdress(double lat, double lon,
			ILocationCallback callbackhandler) {
	}

}
