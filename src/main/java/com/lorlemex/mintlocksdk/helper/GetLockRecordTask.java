/*
 * Runs on the shared timer 300 ms after getLockRecord schedules it and requests the lock's record;
 * the reply arrives in bleGetRecord and is routed by transaction type.
 */
package com.lorlemex.mintlocksdk.helper;

import android.os.RemoteException;

import java.util.TimerTask;

class GetLockRecordTask extends TimerTask {
    final MintLockHelper helper;

    GetLockRecordTask(MintLockHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            MintLockHelper.bleService.getLockRecord();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
