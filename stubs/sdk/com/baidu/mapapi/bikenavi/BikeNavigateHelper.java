package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;

/**
 * Stand-in for the Baidu bike navigation engine, which isn't rebuilt: the engine is ready at once,
 * a route plan between the two points succeeds, the navigation screen is a plain view, and
 * navigation starts and ends without guidance. Listeners are called on the main thread.
 */
public class BikeNavigateHelper {
    private static BikeNavigateHelper instance;

    public static synchronized BikeNavigateHelper getInstance() {
        if (instance == null) {
            instance = new BikeNavigateHelper();
        }
        return instance;
    }

    public void initNaviEngine(Activity activity, final IBEngineInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::engineInitSuccess);
    }

    public void routePlanWithParams(final BikeNaviLaunchParam param, final IBRoutePlanListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRoutePlanStart();
            listener.onRoutePlanSuccess();
        });
    }

    /** The navigation screen's view. */
    public View onCreate(Activity activity) {
        return new View(activity);
    }

    public void startBikeNavi(Activity activity) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void quit() {
    }
}
