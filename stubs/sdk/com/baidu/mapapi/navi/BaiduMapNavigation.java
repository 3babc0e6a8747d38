// Stand-in for the Baidu map navigation SDK (not served): starts the Baidu Maps app, or the web page, with the route asked for.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

/**
 * Builds the Baidu Maps URI of a driving route from the option's start to its end and starts it:
 * in the Baidu Maps app, or in a browser for the web form.
 */
public class BaiduMapNavigation {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        checkOption(option);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?" + query(option, context)));
        intent.setPackage(BAIDU_MAP_PACKAGE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new BaiduMapAppNotSupportNaviException("no Baidu Maps app that navigates");
        }
        start(context, intent);
    }

    public static void openWebBaiduMapNavi(NaviParaOption option, Context context) {
        checkOption(option);
        Uri uri = Uri.parse("https://api.map.baidu.com/direction?" + query(option, context) + "&output=html");
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static void checkOption(NaviParaOption option) {
        if (option == null || option.mStartPoint == null || option.mEndPoint == null) {
            throw new IllegalArgumentException("start and end point are needed");
        }
    }

    private static String query(NaviParaOption option, Context context) {
        return "origin=" + point(option.mStartPoint, option.mStartName)
                + "&destination=" + point(option.mEndPoint, option.mEndName)
                + "&coord_type=bd09ll&mode=driving&src=" + Uri.encode(context.getPackageName());
    }

    private static String point(LatLng latLng, String name) {
        String value = "latlng:" + latLng.latitude + "," + latLng.longitude;
        if (name != null && name.length() > 0) {
            value += "|name:" + name;
        }
        return Uri.encode(value, ":,|");
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
