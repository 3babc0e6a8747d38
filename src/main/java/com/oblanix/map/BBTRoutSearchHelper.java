/*
 * Entry point for route-search views; passes the provider id, context and container view id
 * through to the amap helper.
 */
package com.oblanix.map;

import android.content.Context;

import com.oblanix.map.amap.RoutSearchHelper;

public class BBTRoutSearchHelper {
	public static IRoutSearchBase getRoutSearchView(int mapProvider,Context context,int containViewId)
	{
		return RoutSearchHelper.getRoutSearchView(mapProvider,context,containViewId);
	}

}
