/*
 * Coordinate system names for LocationClientOption.setCoorType; BaiduLocation requests GCJ02.
 */
package com.oblanix.map.baidu;

/**
 * 定位坐标类型常量
 */
public class Utils {

    public final static String CoorType_BD09LL = "bd09ll";
    public final static String CoorType_BD09MC = "bd09";
    public final static String CoorType_GCJ02 = "gcj02";

    public static float[] EARTH_WEIGHT = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f};
}
