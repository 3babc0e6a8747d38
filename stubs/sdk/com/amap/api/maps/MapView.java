// Stand-in for the AMap map SDK (not served in this form; the real MapView needs native libraries): a plain View holding an AMap, no tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * A plain, light grey View. Its map keeps what the code adds; the camera outlives a recreation
 * through onSaveInstanceState / onCreate.
 */
public class MapView extends View {

    private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";

    private final AMap mMap = new AMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (camera != null && camera.length == 5) {
            LatLng target = Double.isNaN(camera[0]) ? null : new LatLng(camera[0], camera[1]);
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(target, (float) camera[2], (float) camera[3], (float) camera[4])));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = mMap.getCameraPosition();
        if (outState != null && c != null) {
            outState.putDoubleArray(KEY_CAMERA, new double[] {
                    c.target == null ? Double.NaN : c.target.latitude,
                    c.target == null ? Double.NaN : c.target.longitude,
                    c.zoom, c.tilt, c.bearing });
        }
    }

    public void onDestroy() {
        mMap.clear();
    }
}
