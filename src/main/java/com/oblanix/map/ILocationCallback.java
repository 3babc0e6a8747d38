package com.oblanix.map;

public interface ILocationCallback {
	/**
	 * 
	 * @param city 当前城市
	 * @param latitude 当前坐标
	 * @param longitude 当前坐标
	 * @param radius  坐标的精度
	 * @param address 详细地址
	 */
	 void onChange(String city, double latitude, double longitude, float  radius,String address);
	 
}
