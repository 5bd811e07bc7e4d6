/*
 * The last step of the connect handshake: it runs 300 ms after sendMrWu1 schedules it and calls
 * the service's sendMrWu1 directly.
 */
package com.lorlemex.mintlocksdk.helper;

import android.os.RemoteException;

import java.util.TimerTask;

class SendMrWu1Task extends TimerTask {
    final MintLockHelper helper;

    SendMrWu1Task(MintLockHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            MintLockHelper.bleService.sendMrWu1();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
