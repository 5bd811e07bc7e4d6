package com.lorlemex.mintlocksdk.helper;

import android.os.RemoteException;

import java.util.TimerTask;

class QueryLockStateOpenTask extends TimerTask {
    final MintLockHelper helper;

    QueryLockStateOpenTask(MintLockHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            // Same call as QueryLockStateTask. Only queryOnly being false changes how the reply
            // is handled.
            MintLockHelper.bleService.queryLockState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
