package com.baidu.mapapi.search.route;

/**
 * Stand-in for a Baidu indoor route answer (only biking searches are answered).
 */
public class IndoorRouteResult {
}
