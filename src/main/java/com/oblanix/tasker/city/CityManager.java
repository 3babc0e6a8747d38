package com.oblanix.tasker.city;

import android.content.Context;

import com.oblanix.map.BBTLatLng;
import com.oblanix.tasker.common.KMLog;
import com.oblanix.tasker.map.BBTMapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Finds the city a position lies in from the city regions shipped in assets/city_region.json: a
 * JSON array of {"name", "region" (the city code), "coordinates": ["lng,lat", ...]}.
 */
public class CityManager {
    private static final String REGION_FILE = "city_region.json";

    private final List<MapCityReqion> mRegions = new ArrayList<MapCityReqion>();

    public CityManager(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(REGION_FILE);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            JSONArray array = new JSONArray(buf.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                mRegions.add(MapCityReqion.parse(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            KMLog.e("city regions: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // closing only
                }
            }
        }
    }

    /**
     * The code of the first city whose region holds the point, or null when none does.
     */
    public String getCityRegion(BBTLatLng point) {
        for (MapCityReqion region : mRegions) {
            if (BBTMapUtils.PtInPolygon(point, region.getCoordinates())) {
                return region.getSName();
            }
        }
        return null;
    }
}
