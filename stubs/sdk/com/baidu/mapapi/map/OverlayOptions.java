package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu overlay options: each kind makes its own overlay for BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
