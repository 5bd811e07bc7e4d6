/*
 * Callback reporting an integer connection state for a device MAC.
 */
package com.lorlemex.mintlocksdk.helper.callback;

public interface MConnectStateChangeCallback {
    public void onConnectStateChange(int state, String mac);
}
