package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for the Baidu map view: a plain view in one light colour (no map is rendered) that owns
 * its BaiduMap. Dragging it moves the map centre.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final int slop;
    private MapStatus dragFrom;
    private boolean dragging;
    private float downX;
    private float downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xDC));
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Does nothing here, while the Baidu SDK's onResume and onPause resume and pause map
     * rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        boolean far = Math.hypot(dx, dy) > slop;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragFrom = map.status;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || far) {
                    map.drag(dragFrom, dx, dy, !dragging, false);
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging || far) {
                    map.drag(dragFrom, dx, dy, !dragging, true);
                }
                dragging = false;
                break;
        }
        return true;
    }
}
