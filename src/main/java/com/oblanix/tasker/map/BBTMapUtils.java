/*
 * Tests whether a point lies inside a polygon by counting the polygon edges crossed by a ray cast
 * from the point toward higher latitude.
 */
package com.oblanix.tasker.map;

import com.oblanix.map.BBTLatLng;

import java.util.List;

public class BBTMapUtils {
    public static boolean PtInPolygon(BBTLatLng p, List<BBTLatLng> ptPolygon) {
        int nCross = 0;
        for (int i = 0; i < ptPolygon.size(); i++) {
            BBTLatLng p1 = ptPolygon.get(i);
            BBTLatLng p2 = ptPolygon.get((i + 1) % ptPolygon.size());

            // An edge of constant longitude would make the division below divide by zero.
            if (p1.getLng() == p2.getLng()) continue;

            // The half-open longitude range keeps a vertex shared by two edges from being counted
            // twice.
            if (p.getLng() < Math.min(p1.getLng(), p2.getLng())) continue;
            if (p.getLng() >= Math.max(p1.getLng(), p2.getLng())) continue;

            double x = (p.getLng() - p1.getLng()) * (p2.getLat() - p1.getLat()) / (p2.getLng() - p1.getLng())
                    + p1.getLat();

            if (x > p.getLat())
                nCross++;
        }

        return (nCross % 2 == 1);
    }
}
