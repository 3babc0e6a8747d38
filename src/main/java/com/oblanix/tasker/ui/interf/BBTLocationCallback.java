package com.oblanix.tasker.ui.interf;

/**
 * Location Callback
 * 
 */
public interface BBTLocationCallback {
	/**
	 * Location Change
	 * 
	 * @param cityCode
	 *            city code
	 * @param latitude
	 *            latitude
	 * @param longitude
	 *            longitude
	 * @param accuracy
	 *            accuracy
	 * @param address
	 *            address
	 */
	public void onChange(String cityCode, double latitude, double longitude,
			float accuracy, String address);
}
