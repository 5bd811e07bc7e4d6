package com.baidu.mapapi.search.route;

/**
 * Stand-in for a Baidu mass transit route answer (only biking searches are answered).
 */
public class MassTransitRouteResult {
}
