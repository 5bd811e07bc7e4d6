package com.baidu.mapapi.map;

/**
 * Stand-in for a Baidu map overlay (a circle is a plain Overlay).
 */
public class Overlay {
    BaiduMap map;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
        }
    }
}
