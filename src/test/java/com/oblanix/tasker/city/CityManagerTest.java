/*
 * Checks that CityManager.getCityRegion returns the region code for a latitude/longitude pair, and
 * null when the point lies in no known region.
 */
package com.oblanix.tasker.city;

import static org.junit.Assert.assertEquals;

import com.oblanix.map.BBTLatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityManagerTest {

    @Test
    public void aPositionMapsToTheCityWhoseRegionHoldsIt() {
        CityManager cities = new CityManager(RuntimeEnvironment.getApplication());
        // Each row is {latitude, longitude, expected code}. The three null rows are points the
        // manager must place in no region, down to the origin 0,0. The assertion message is
        // "lat,lng", so a failure names the point.
        Object[][] places = {{22.28, 114.16, "HK"}, {22.54, 114.06, "SZ"}, {23.02, 113.75, "DOG"},
                {23.11, 114.42, "HIZ"}, {22.70, 114.90, "HIZ"}, {22.70, 114.40, "SZ"}, {22.52, 113.39, "ZHS"}, {23.129, 113.264, "GZ"},
                {23.02, 113.12, "GZ"}, {31.23, 121.47, "SH"}, {39.90, 116.40, "BJ"},
                {22.40, 114.90, null}, {35.68, 139.69, null}, {0.0, 0.0, null}};
        for (Object[] p : places) {
            assertEquals(p[0] + "," + p[1], p[2], cities.getCityRegion(new BBTLatLng((Double) p[0], (Double) p[1])));
        }
    }
}
