/*
 * Runs 300 ms after getLockStatus schedules it and sends the longitude and latitude stored by the
 * last openLock call along with the lock-status request.
 */
package com.lorlemex.mintlocksdk.helper;

import android.os.RemoteException;

import java.util.TimerTask;

class GetLockStatusTask extends TimerTask {
    final MintLockHelper helper;

    GetLockStatusTask(MintLockHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            MintLockHelper.bleService.getLockStatus(helper.longitude, helper.latitude);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
