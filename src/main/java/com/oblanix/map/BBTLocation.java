/*
 * Snapshot of one location fix that records its creation time and counts as stale once EXP_TIME
 * has passed. The getValid accessors return the -180 sentinel for a stale fix. The plain getters
 * return the stored values whatever their age.
 */
package com.oblanix.map;

import com.oblanix.tasker.common.KMLog;

public class BBTLocation {
	
	public static final double DEFAULT_LATITUDE = -180;
	public static final double DEFAULT_LONGITUDE = -180;
	/**
	 * One minute in milliseconds.
	 */
	private final int EXP_TIME = 60*1000;
	private String mCity;
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mAddress;
	private long mLastTime;
	
	public BBTLocation(String city, double latitude, double longitude, float radius, String address){
		mCity = city;
		mLatitude =  latitude;
		mLongitude = longitude;
		mRadius = radius;
		mAddress = address;
		// Age is measured from construction, so refreshing validity needs a new object.
		mLastTime = System.currentTimeMillis();
	}

	public double getLatitude() {
		return mLatitude;
	}
	
	public final double getValidLatitude() {
		return isExpTime()?DEFAULT_LATITUDE:mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
	
	public double getValidLongitude(){
		return isExpTime()?DEFAULT_LONGITUDE:mLongitude;
	}
	

	public float getRadius() {
		return mRadius;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getCity() {
		return mCity;
	}
	
	
	public boolean isExpTime(){
		long curTime = System.currentTimeMillis();
		long t = (curTime - mLastTime);
		long time = Math.abs((int)(t / (60 * 1000)));
		
		// A clock moved backwards gives a negative t, which also counts as expired. For example
		// t=59999 is still valid and t=60000 is expired.
		boolean b=true;
		// 坐标在 EXP_TIME 毫秒内有效
		if(t < EXP_TIME && t >=0){
			b = false;
		}else{
			KMLog.d("update lbs 坐标过期");
		}
		return b;
	}
	
}
