/*
 * Checks under Robolectric that the app's location follows a simulated GPS fix through the AMap
 * client and, after a stop and a switch to mode 2, through the Baidu client. It also checks that
 * the route search view draws drive and walk routes on an AMap MapView. AppRun supplies the app,
 * the simulated fix and the waits that idle the main looper. The route test builds its own host
 * activity and counts the result callbacks in a shared array.
 */
package com.oblanix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.oblanix.map.amap.AmapLocation;
import com.oblanix.map.baidu.BaiduLocation;
import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.KMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's location (the device's GPS through the provider the app picks) and its route search. */
@RunWith(RobolectricTestRunner.class)
public class LocationRouteTest {

    @Test
    public void appLocationFollowsTheDeviceThroughEitherProvider() throws Exception {
        AppRun run = new AppRun();
        KMApplication app = run.app;
        app.startLocation();
        assertTrue(app.getLocationClient().getLocation() instanceof AmapLocation);
        // AppRun's constructor already set the fix at LAT, LNG. The test waits up to 3 s for the
        // app to report it, comparing strings, so the app's text has to match String.valueOf of
        // the same double.
        assertTrue(run.idleUntil(() -> String.valueOf(AppRun.LAT).equals(app.getLocationLat()), 3000));
        run.setLocation(AppRun.LAT + 0.01, AppRun.LNG);
        // A fix moved 0.01 north must reach the app within 15 s of idling.
        assertTrue(run.idleUntil(() -> String.valueOf(AppRun.LAT + 0.01).equals(app.getLocationLat()), 15000));

        // the signal screen's switch to Baidu: location stops, then starts again with the new provider
        app.stopLocation();
        // Once location stops, the app reports a latitude of "-180.0" instead of the last fix.
        assertEquals("-180.0", app.getLocationLat());
        // Mode 2 makes the next start use the Baidu client. The finally block stops location and
        // puts mode 4 back, even when an assert fails.
        app.setLocationMode(2);
        try {
            app.startLocation();
            assertTrue(app.getLocationClient().getLocation() instanceof BaiduLocation);
            // This time the longitude moves, so the wait reads getLocationLon.
            run.setLocation(AppRun.LAT, AppRun.LNG + 0.01);
            assertTrue(run.idleUntil(() -> String.valueOf(AppRun.LNG + 0.01).equals(app.getLocationLon()), 15000));
        } finally {
            app.stopLocation();
            app.setLocationMode(4);
        }
    }

    @Test
    public void routeSearchDrawsTheDriveAndWalkRoutes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IRoutSearchBase search = BBTRoutSearchHelper.getRoutSearchView(BBTMapConfig.BBT_MAP_PROVIDER, host, android.R.id.content);
        search.onCreate(null);
        MapView map = (MapView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // Index 0 counts searchSuccess and index 1 counts searchError. An array lets the anonymous
        // callback change counts that the test reads afterwards.
        int[] outcome = new int[2];
        IRoutSearchResult result = new IRoutSearchResult() {
            @Override
            public void searchSuccess() {
                outcome[0]++;
            }

            @Override
            public void searchError() {
                outcome[1]++;
            }
        };
        double lat = AppRun.LAT, lng = AppRun.LNG;
        // Mode 2 with one waypoint 0.01 north should give a polyline of start, waypoint and end,
        // which makes three points and two screen markers.
        search.startSearch(new RoutSearchInputStruct(2, lat, lng, lat + 0.02, lng + 0.02,
                Arrays.asList(new BBTLatLng(lat + 0.01, lng))), result);
        ShadowLooper.idleMainLooper();
        assertEquals(1, outcome[0]);
        assertEquals(Arrays.asList(lat + "," + lng, (lat + 0.01) + "," + lng, (lat + 0.02) + "," + (lng + 0.02)),
                points(map.getMap().getPolylines().get(0).getPoints()));
        assertEquals(2, map.getMap().getMapScreenMarkers().size());

        // Mode 3 with null waypoints: the map ends up with one polyline of two points, so the
        // first route is not kept.
        search.startSearch(new RoutSearchInputStruct(3, lat, lng, lat + 0.02, lng, null), result);
        ShadowLooper.idleMainLooper();
        assertEquals(2, outcome[0]);
        assertEquals(1, map.getMap().getPolylines().size());
        assertEquals(2, map.getMap().getPolylines().get(0).getPoints().size());
        assertEquals(0, outcome[1]);
    }

    /**
     * Turns points into "lat,lng" strings so that they compare equal to the expected values built
     * from the same double arithmetic.
     */
    private static List<String> points(List<LatLng> line) {
        List<String> out = new ArrayList<>();
        for (LatLng p : line) {
            out.add(p.latitude + "," + p.longitude);
        }
        return out;
    }
}
