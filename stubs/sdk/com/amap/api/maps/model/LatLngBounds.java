// Stand-in for the AMap map SDK (not served in this form): the box around a set of points.
package com.amap.api.maps.model;

public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private double mSouth = Double.NaN;
        private double mNorth;
        private double mWest;
        private double mEast;

        public Builder include(LatLng point) {
            if (Double.isNaN(mSouth)) {
                mSouth = mNorth = point.latitude;
                mWest = mEast = point.longitude;
            } else {
                mSouth = Math.min(mSouth, point.latitude);
                mNorth = Math.max(mNorth, point.latitude);
                mWest = Math.min(mWest, point.longitude);
                mEast = Math.max(mEast, point.longitude);
            }
            return this;
        }

        /** Null when no point was included. */
        public LatLngBounds build() {
            if (Double.isNaN(mSouth)) {
                return null;
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
