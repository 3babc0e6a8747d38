/*
 * Maps a fixed set of Chinese city names to short codes through a read-only static map, and looks
 * them up in either direction. Several names share one code, so the mapping is not one-to-one.
 */
package com.oblanix.tasker.city;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CitysName {
    public static final Map<String, String> cityMap;
    static {
        Map<String, String> aMap = new HashMap<>();
        aMap.put("广州市", "GZ");
        aMap.put("上海市", "SH");
        aMap.put("北京市", "BJ");
        aMap.put("深圳市", "SZ");

        aMap.put("佛山市", "GZ");
        aMap.put("东莞市", "DOG");
        aMap.put("惠州市", "HIZ");
        aMap.put("中山市", "ZHS");

        aMap.put("香港", "HK");
        cityMap = Collections.unmodifiableMap(aMap);
    }
    /**
     * 通过名称得到缩写
     */
    public static String getCityShortName(String highPriorityCityName){
        // A name not in the map, or a null name, yields "other" instead of null.
        String cityShortName = cityMap.get(highPriorityCityName);
        if (cityShortName==null){
            cityShortName = "other";
        }
        return cityShortName;
    }
    /**
     * 通过缩写得到名称
     */
    public static String getCityName(String cityShortName){
        String cityName = null;

        // Reverse lookup scans the entries and stops at the first value that matches, ignoring
        // case. Two names share "GZ", so which one comes back depends on HashMap iteration order.
        // When no code matches, or the code is null, the result stays null.
        for (String key : CitysName.cityMap.keySet()) {
            String  val = CitysName.cityMap.get(key);
            if (val.equalsIgnoreCase(cityShortName)) {
                cityName = key;
                break;
            }
        }
        return cityName;
    }
}
