/*
 * Lazily creates and hands out one shared BleManager, alongside a scan timeout constant and a log
 * tag.
 */
package com.lorlemex.mintlocksdk.helper;

import android.content.Context;

import com.clj.fastble.BleManager;

/**
 * ble helper
 *
 *
 */
public class FastBleHelper {
    public static final long SCAN_TIME_OUT = 20 * 1000;
    public static final String FAST_TAG = "fastBle";
    public static BleManager bleManager;


    public static BleManager getBleManager(Context context) {
        if (bleManager == null) {
            synchronized (BleManager.class) {
                // The second check under the lock keeps two racing first callers from building two
                // managers; the context passed on later calls is ignored.
                if (bleManager == null) {
                    bleManager = new BleManager(context);
                }
            }
        }
        return bleManager;
    }
}
