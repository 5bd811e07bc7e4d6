package com.lorlemex.mintlocksdk.helper;

import android.os.RemoteException;

import java.util.TimerTask;

class QueryLockStateTask extends TimerTask {
    final MintLockHelper helper;

    QueryLockStateTask(MintLockHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            // The reply arrives in bleQueryLockState, which reads the queryOnly value set before
            // scheduling.
            MintLockHelper.bleService.queryLockState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
