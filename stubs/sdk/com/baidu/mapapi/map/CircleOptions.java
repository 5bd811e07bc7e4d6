package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu circle options; the circle is kept as a plain Overlay.
 */
public class CircleOptions extends OverlayOptions {
    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        return this;
    }

    public CircleOptions radius(int radius) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Overlay();
    }
}
