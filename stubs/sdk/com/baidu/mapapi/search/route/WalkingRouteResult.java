package com.baidu.mapapi.search.route;

/**
 * Stand-in for a Baidu walking route answer (only biking searches are answered).
 */
public class WalkingRouteResult {
}
