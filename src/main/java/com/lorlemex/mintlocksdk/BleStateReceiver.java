package com.lorlemex.mintlocksdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Bluetooth switched off closes the connection. Switched on, the service resumes scanning when a
 * client asked it to listen (listenBleState).
 */
class BleStateReceiver extends BroadcastReceiver {
    final BleService service;

    BleStateReceiver(BleService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            service.closeBLE();
        } else if (state == BluetoothAdapter.STATE_ON && service.listen) {
            service.resumeCheck();
        }
    }
}
