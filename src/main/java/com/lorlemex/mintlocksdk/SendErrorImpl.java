/*
 * Reports a command that BleSender could not write as a command error with the send-failed
 * message.
 */
package com.lorlemex.mintlocksdk;

import com.lorlemex.mintlocksdk.util.ProtocolUtils;

class SendErrorImpl implements SendErrorCallback {
    final BleService service;

    SendErrorImpl(BleService service) {
        this.service = service;
    }

    @Override
    public void onSendError(int cmd) {
        service.broadcastCmdError(cmd, ProtocolUtils.SEND_FAILED_MSG);
    }
}
