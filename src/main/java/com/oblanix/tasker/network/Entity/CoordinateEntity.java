/*
 * Carries a latitude and longitude pair as strings and implements Android's Parcelable, so it can
 * be written to a Parcel and rebuilt through CREATOR.
 */
package com.oblanix.tasker.network.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 坐标点
 */
public class CoordinateEntity implements Parcelable {
    private String mLatitude;  // 纬度
    private String mLongitude;  // 经度
    public static final Creator<CoordinateEntity> CREATOR = new Creator<CoordinateEntity>() {
        @Override
        public CoordinateEntity createFromParcel(Parcel source) {
            return new CoordinateEntity(source);
        }

        @Override
        public CoordinateEntity[] newArray(int size) {
            return new CoordinateEntity[size];
        }
    };

    /**
     * Takes latitude first, then longitude; both are stored as given, with no parsing or range
     * check.
     */
    public CoordinateEntity(String lat, String lon) {
        this.mLongitude = lon;
        this.mLatitude = lat;
    }

    protected CoordinateEntity(Parcel in) {
        this.mLatitude = in.readString();
        this.mLongitude = in.readString();
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getLatitude() {
        return mLatitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written before longitude, and the Parcel constructor reads them back in that
        // same order, so both must change together.
        dest.writeString(this.mLatitude);
        dest.writeString(this.mLongitude);
    }


}
