package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's start-up: it only keeps the application context, which the
 * search stand-ins use for android.location.Geocoder.
 */
public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /** The context given to initialize (not part of the real SDK; used by the other stand-ins). */
    public static Context getContext() {
        return context;
    }
}
