package com.baidu.mapapi.search.route;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu biking search answer.
 */
public class BikingRouteResult {
    private final List<BikingRouteLine> routeLines;

    BikingRouteResult(BikingRouteLine line) {
        routeLines = Collections.singletonList(line);
    }

    public List<BikingRouteLine> getRouteLines() {
        return routeLines;
    }
}
