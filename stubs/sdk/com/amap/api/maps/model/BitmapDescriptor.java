// Stand-in for the AMap map SDK (not served in this form): a marker image, as a bitmap or none.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Null when the image was given by resource id. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
