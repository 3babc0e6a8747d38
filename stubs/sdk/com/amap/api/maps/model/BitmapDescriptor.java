// Stand-in for the AMap map SDK (not served in this form): a marker image, as a bitmap or a drawable id.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /** Null when the image was given by resource id. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** 0 when the image was given as a bitmap. */
    public int getResourceId() {
        return mResourceId;
    }
}
