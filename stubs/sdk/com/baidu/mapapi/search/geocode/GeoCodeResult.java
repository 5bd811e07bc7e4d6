package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu geocoding answer (only reverse geocoding is answered).
 */
public class GeoCodeResult {
}
