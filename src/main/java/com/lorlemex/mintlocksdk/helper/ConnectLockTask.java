/*
 * Runs on the shared timer 500 ms after connectDevice cancels the scan, asking the bound service
 * to connect to the stored MAC address; it skips the call when no service is bound yet.
 */
package com.lorlemex.mintlocksdk.helper;

import android.os.RemoteException;

import java.util.TimerTask;

class ConnectLockTask extends TimerTask {
    final MintLockHelper helper;
    final String address;

    ConnectLockTask(MintLockHelper helper, String address) {
        this.helper = helper;
        this.address = address;
    }

    @Override
    public void run() {
        try {
            if (MintLockHelper.bleService != null) {
                MintLockHelper.bleService.connectLock(address);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
