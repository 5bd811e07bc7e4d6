package com.baidu.mapapi.search.route;

/**
 * Stand-in for a Baidu driving route answer (only biking searches are answered).
 */
public class DrivingRouteResult {
}
