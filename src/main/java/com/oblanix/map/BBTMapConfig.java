/*
 * Provider ids plus the process-wide choice of map and location provider. Both choices default to
 * amap and are mutable statics.
 */
package com.oblanix.map;

public class BBTMapConfig {
	
	/**
	 * 系统自带地图
	 */
	public static final int PROVIDER_SYSTEM=1;
	/**
	 * 百度地图
	 */
	public static final int PROVIDER_BAIDU=2;
	/**
	 * Google 地图
	 */
	public static final int PROVIDER_GOOGLE=3;
	/**
	 * 高德地图
	 */
	public static final int PROVIDER_AMAP=4;

	public static int BBT_MAP_PROVIDER = PROVIDER_AMAP;
	
	public static int BBT_LOCATION_PROVIDER = PROVIDER_AMAP;
	

}
