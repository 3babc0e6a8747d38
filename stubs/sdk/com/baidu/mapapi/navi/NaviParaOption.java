// Stand-in for the Baidu map navigation SDK (not served): start and end of a navigation.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {

    String mStartName;
    LatLng mStartPoint;
    String mEndName;
    LatLng mEndPoint;

    public NaviParaOption startName(String name) {
        mStartName = name;
        return this;
    }

    public NaviParaOption startPoint(LatLng point) {
        mStartPoint = point;
        return this;
    }

    public NaviParaOption endName(String name) {
        mEndName = name;
        return this;
    }

    public NaviParaOption endPoint(LatLng point) {
        mEndPoint = point;
        return this;
    }
}
