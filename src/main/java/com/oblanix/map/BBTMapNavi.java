package com.oblanix.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;

/**
 * Opens turn-by-turn navigation from the bundle's "stPos" to its "enPos" (both BBTLatLng) in the
 * map app of the provider: Baidu Maps for PROVIDER_BAIDU, AMap for every other provider, as the
 * route search does. Without the app installed the provider's web page opens instead.
 */
public class BBTMapNavi {

	private static final String AMAP_PACKAGE = "com.autonavi.minimap";

	public static void startNavi(int mapProvider, Context context, Bundle bundle) {
		BBTLatLng start = (BBTLatLng) bundle.getSerializable("stPos");
		BBTLatLng end = (BBTLatLng) bundle.getSerializable("enPos");
		if (start == null || end == null) {
			return;
		}
		if (mapProvider == BBTMapConfig.PROVIDER_BAIDU) {
			NaviParaOption para = new NaviParaOption()
					.startPoint(new LatLng(start.getLat(), start.getLng()))
					.endPoint(new LatLng(end.getLat(), end.getLng()));
			try {
				BaiduMapNavigation.openBaiduMapNavi(para, context);
			} catch (BaiduMapAppNotSupportNaviException e) {
				BaiduMapNavigation.openWebBaiduMapNavi(para, context);
			}
			return;
		}
		// dev=0: the points are already in AMap's coordinate system; t=0 asks for a driving route.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?slat=" + start.getLat()
				+ "&slon=" + start.getLng() + "&dlat=" + end.getLat() + "&dlon=" + end.getLng()
				+ "&dev=0&t=0"));
		intent.setPackage(AMAP_PACKAGE);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://uri.amap.com/navigation?from="
					+ start.getLng() + "," + start.getLat() + "&to=" + end.getLng() + "," + end.getLat()
					+ "&mode=car&coordinate=gaode&callnative=0"));
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
