/*
 * Callback delivering a Bluetooth state flag and an integer error code.
 */
package com.lorlemex.mintlocksdk.helper.callback;

public interface MCheckBleStateCallback {
    public void onBleStateCallback(boolean state, int errorCode);
}
