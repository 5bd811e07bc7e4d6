package com.baidu.mapapi.map;

/**
 * Stand-in for a Baidu map icon: the drawable resource it comes from.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
