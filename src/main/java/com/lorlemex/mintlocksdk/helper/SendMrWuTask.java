/*
 * The first step of the connect handshake: it calls the service's sendMrWu and then the helper's
 * sendMrWu1, which queues the second command 300 ms later.
 */
package com.lorlemex.mintlocksdk.helper;

import android.os.RemoteException;

import java.util.TimerTask;

class SendMrWuTask extends TimerTask {
    final MintLockHelper helper;

    SendMrWuTask(MintLockHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        try {
            MintLockHelper.bleService.sendMrWu();
            // If the first remote call throws, this line is skipped and the second command is
            // never scheduled.
            helper.sendMrWu1();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
