// Stand-in for the AMap search SDK (not served in this form): the answer to a bus route search, which the app never asks for.
package com.amap.api.services.route;

public class BusRouteResult {

    private BusRouteResult() {
    }
}
