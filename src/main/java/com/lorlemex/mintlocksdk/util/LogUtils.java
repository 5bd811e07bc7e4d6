/*
 * Forwards debug and error messages to android.util.Log under one fixed tag, so all SDK output can
 * be filtered together.
 */
package com.lorlemex.mintlocksdk.util;

import android.util.Log;

/**
 * 打印Log日志
 */

public class LogUtils {

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }


    private static final String TAG = "MintLockSDK";
}
