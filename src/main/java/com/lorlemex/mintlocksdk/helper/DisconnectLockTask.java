/*
 * Runs 500 ms after disconnectBle has already cleared the saved lock name, asking the bound
 * service to drop the lock connection, or doing nothing when unbound.
 */
package com.lorlemex.mintlocksdk.helper;

import android.os.RemoteException;

import java.util.TimerTask;

class DisconnectLockTask extends TimerTask {
    final MintLockHelper helper;

    DisconnectLockTask(MintLockHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            if (MintLockHelper.bleService != null) {
                MintLockHelper.bleService.disconnectLock();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
