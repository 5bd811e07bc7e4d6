package com.lorlemex.mintlocksdk;

import com.lorlemex.mintlocksdk.util.ProtocolUtils;

import java.util.TimerTask;

/**
 * Write timeout: drops what is queued and reports the command that got no answer.
 */
class ResetTask extends TimerTask {
    final BleService service;

    ResetTask(BleService service) {
        this.service = service;
    }

    @Override
    public void run() {
        int cmd = service.cmd;
        service.bleSend.reset();
        service.cmd = -1;
        service.broadcastCmdError(cmd, ProtocolUtils.SEND_FAILED_MSG);
    }
}
