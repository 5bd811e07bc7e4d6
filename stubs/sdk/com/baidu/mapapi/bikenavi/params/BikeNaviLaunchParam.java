package com.baidu.mapapi.bikenavi.params;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu bike navigation start and end points.
 */
public class BikeNaviLaunchParam {
    LatLng start;
    LatLng end;

    public BikeNaviLaunchParam stPt(LatLng start) {
        this.start = start;
        return this;
    }

    public BikeNaviLaunchParam endPt(LatLng end) {
        this.end = end;
        return this;
    }
}
