package com.lorlemex.mintlocksdk;

import java.util.TimerTask;

/**
 * The lock did not become ready in time: the attempt is closed, which reports status 0.
 */
class ConnectTimeOutTask extends TimerTask {
    final BleService service;

    ConnectTimeOutTask(BleService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.closeBLE();
    }
}
