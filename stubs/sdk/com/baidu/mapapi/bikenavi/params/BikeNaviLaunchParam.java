package com.baidu.mapapi.bikenavi.params;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu bike navigation start and end points (the stand-in engine plans without them).
 */
public class BikeNaviLaunchParam {
    public BikeNaviLaunchParam stPt(LatLng start) {
        return this;
    }

    public BikeNaviLaunchParam endPt(LatLng end) {
        return this;
    }
}
