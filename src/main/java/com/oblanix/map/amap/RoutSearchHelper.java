/*
 * Builds the AMap route view for a host layout, whatever platform code is passed.
 */
package com.oblanix.map.amap;

import android.content.Context;

import com.oblanix.map.IRoutSearchBase;

public class RoutSearchHelper {

 public static  IRoutSearchBase getRoutSearchView(int mBBT_MAP_PLATFORM,Context context,int contentView){
     return new AmapRoutSearchHelp(context,contentView);
 }
}
