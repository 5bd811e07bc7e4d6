/*
 * Callback delivering a boolean lock flag plus the electricNO integer.
 */
package com.lorlemex.mintlocksdk.helper.callback;

public interface MLockStateCallback {
    public void onLockStateCallback(boolean lock, int electricNO);
}
