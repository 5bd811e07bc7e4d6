/*
 * Callback handing a lock-close result to the caller as a BleGetRecord.
 */
package com.lorlemex.mintlocksdk.helper.callback;

import com.lorlemex.mintlocksdk.helper.entity.BleGetRecord;

public interface MCloseLockCallback {
    public void onCloseLockCallback(BleGetRecord bleGetRecord);
}
