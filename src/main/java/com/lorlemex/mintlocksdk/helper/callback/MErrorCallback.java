/*
 * Single-method callback that delivers a failure as an integer error code.
 */
package com.lorlemex.mintlocksdk.helper.callback;

public interface MErrorCallback {
    public void onErrorCallback(int errorCode);
}
