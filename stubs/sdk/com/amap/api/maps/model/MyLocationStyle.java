// Stand-in for the AMap map SDK (not served in this form): the look of the device's position on the map.
package com.amap.api.maps.model;

public class MyLocationStyle {

    private int mStrokeColor;
    private float mStrokeWidth;
    private int mRadiusFillColor;

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }
}
