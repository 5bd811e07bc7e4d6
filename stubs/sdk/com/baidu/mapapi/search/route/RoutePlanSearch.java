package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

/**
 * Stand-in for the Baidu route search: a biking search answers one route line joining its two
 * nodes, with the great-circle length (BikingRouteLine), on the main thread.
 * Nothing is answered after destroy(), as with the real SDK, and later searches return false.
 */
public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        if (destroyed) {
            return false;
        }
        final BikingRouteResult result = new BikingRouteResult(new BikingRouteLine(Arrays.asList(option.from.location, option.to.location)));
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetBikingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
