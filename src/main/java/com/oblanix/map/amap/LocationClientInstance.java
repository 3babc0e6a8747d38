/*
 * Returns the location implementation chosen by the global provider setting, either Baidu or AMap.
 * Any other setting gives null, so callers must check the result.
 */
package com.oblanix.map.amap;

import android.content.Context;

import com.oblanix.map.BBTMapConfig;
import com.oblanix.map.BaseLocation;
import com.oblanix.map.baidu.BaiduLocation;

public class LocationClientInstance {
	
	public static BaseLocation getLocationManager(Context mContext){
		BaseLocation mBaseLocation = null;
		if(BBTMapConfig.BBT_LOCATION_PROVIDER==BBTMapConfig.PROVIDER_BAIDU){// 百度定位模式
			mBaseLocation=new BaiduLocation(mContext);
		}else if(BBTMapConfig.BBT_LOCATION_PROVIDER==BBTMapConfig.PROVIDER_AMAP){
			mBaseLocation=new AmapLocation(mContext);
		}
		return mBaseLocation;
	}

}
