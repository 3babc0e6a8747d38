/*
 * Abstract contract that location backends implement, with results delivered through
 * ILocationCallback. BBTLocationClient calls removeUpdate to stop requests and stopLocation on
 * teardown.
 */
package com.oblanix.map;

public abstract  class BaseLocation {

	
	public abstract void RequestLocation(String str, int mode, int interval, ILocationCallback lbsresult);
	
	public abstract void stopLocation();
	
	public abstract void removeUpdate();
	
	public abstract void  googleGetAdress(double lat,double lon,ILocationCallback lbsresult);
		
    public static final int HIGHT_ACCURACY= 1;
    public static final int BATTERY_SAVING= 2;
}
