/*
 * Thin wrapper that gets a location backend from the amap factory at construction and forwards
 * requests, pauses and teardown to it.
 */
package com.oblanix.map;

import android.content.Context;

import com.oblanix.map.amap.LocationClientInstance;

public class BBTLocationClient {

	private BaseLocation mLocation;

	public BaseLocation getLocation() {
		return mLocation;
	}

	public BBTLocationClient(Context appContext) {
		mLocation = LocationClientInstance.getLocationManager(appContext);

	}
	

	public void requestLocation(String address, int acctype,
			int interval, ILocationCallback lbsresult) {
		
		mLocation.RequestLocation(address, acctype, interval, lbsresult);
		

	}
	

	  public void  stopRequestLocation(){
		  mLocation.removeUpdate();
		}

	/**
	 * Repeat calls do nothing once mLocation is null. The other methods need a non-null backend,
	 * so call this last.
	 */
	public void destroyLocation() {
		if (null != mLocation) {
			mLocation.stopLocation();
			mLocation = null;
		}

	}

}
