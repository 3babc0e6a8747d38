/*
 * Holds one location fix (city, coordinates, radius, address) stamped with its creation time. The
 * getValid accessors return the stored coordinates while the fix is fresh. They return the -180
 * DEFAULT sentinels once isExpTime reports the fix as older than EXP_TIME (one minute) or stamped
 * in the future.
 */
package com.oblanix.tasker.map;

import com.oblanix.tasker.common.KMLog;

public class BBTLocation {
	private String mCity;
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mAddress;
	public final static double DEFAULT_LATITUDE=-180;
	public final static double DEFAULT_LONGITUDE=-180;
	private long mLastTime;
	private final int EXP_TIME=1000*60;
	public BBTLocation(String city, double latitude, double longitude,
			float radius, String address) {
		super();
		mCity = city;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mAddress = address;
		mLastTime=System.currentTimeMillis();
	}

	public double getLatitude() {
		return mLatitude;
	}
	/**
	 * 
	 * @return 返回有效坐标，数据过期则返回缺省坐标;
	 */
	public final double getValidLatitude(){
		return isExpTime()?DEFAULT_LATITUDE:mLatitude;
	}
	public double getLongitude() {
		return mLongitude;
	}
	public double getValidLongitude() {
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
	/**
	 * 检测当前坐标更新是否超时;
	 * @return true 为超时,flase为未超时
	 */
	public boolean isExpTime(){
		boolean flag=false;
		long currentTime=System.currentTimeMillis();
    	long timelong=currentTime-mLastTime;
    	// Integer division by 60000 ms. For example, 59999 ms elapsed gives 0, so the fix is
    	// fresh; 60000 ms gives 1, so it is expired. A negative elapsed time, as after the clock
    	// moves back, also counts as expired.
    	if(Math.abs((int)(timelong/EXP_TIME))<1&&timelong>=0){
    		flag=false;
    	}else{
    		flag=true;
    		KMLog.d("update lbs 坐标过期");
    	}
    	return flag;
	}

}
