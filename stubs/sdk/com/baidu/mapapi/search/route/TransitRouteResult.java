package com.baidu.mapapi.search.route;

/**
 * Stand-in for a Baidu transit route answer (only biking searches are answered).
 */
public class TransitRouteResult {
}
