/*
 * Timer task that replaces the service's GATT connection with a new one to the given address, or
 * closes everything when Bluetooth is absent or off. The old callback is closed before the old
 * gatt is disconnected, so that connection's disconnect events never reach the shared listener.
 * The sender is reset so packets queued for the old gatt are not written to the new one.
 */
package com.lorlemex.mintlocksdk;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.util.TimerTask;

/**
 * Opens the GATT connection to the address, replacing any earlier one, and arms the connect
 * timeout.
 */
class ConnectTask extends TimerTask {
    final BleService service;
    final String address;

    ConnectTask(BleService service, String address) {
        this.service = service;
        this.address = address;
    }

    @Override
    public void run() {
        if (service.btAdapter == null || !service.btAdapter.isEnabled()) {
            service.closeBLE();
            return;
        }
        if (service.mLeGattCallback != null) {
            service.mLeGattCallback.close();
        }
        if (service.bluetoothGatt != null) {
            service.bluetoothGatt.disconnect();
            service.bluetoothGatt.close();
        }
        service.bleSend.reset();
        service.currentDevice = service.btAdapter.getRemoteDevice(address);
        service.mLeGattCallback = new BleGattCallback(service.gattCallbackListener);
        // TRANSPORT_LE exists from API 23; it keeps a dual-mode device from being connected over
        // classic Bluetooth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            service.bluetoothGatt = service.currentDevice.connectGatt(service, false, service.mLeGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            service.bluetoothGatt = service.currentDevice.connectGatt(service, false, service.mLeGattCallback);
        }
        service.connectTimeOut();
    }
}
