/*
 * Adapts the platform's GATT callbacks to the narrower GattCallbackListener and holds the UUIDs of
 * the lock's service, its write and notify characteristics, and the notification configuration
 * descriptor that the rest of the package looks up. Every forwarding override reads the volatile
 * listener once into a local before checking and calling it, so a close() on another thread
 * between the check and the call cannot cause a NullPointerException. Notification bytes are
 * copied before they are forwarded.
 */
package com.lorlemex.mintlocksdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * GATT callback of one connection. It forwards to its listener until close() drops it, so a
 * connection being torn down reports nothing more.
 */
class BleGattCallback extends BluetoothGattCallback {
    /* 锁的服务、写入特征、通知特征 */
    static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902); writing its enable value
     * turns on notifications at the lock's side.
     */
    static final UUID CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    interface GattCallbackListener {
        void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

        void onServicesDiscovered(BluetoothGatt gatt, int status);

        void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

        void onCharacteristicWrite(BluetoothGatt gatt, int status);

        void onCharacteristicChanged(BluetoothGatt gatt, byte[] value);
    }

    /**
     * Volatile because close() and the GATT callbacks can run on different threads; the cleared
     * value must be seen by the next callback.
     */
    private volatile GattCallbackListener listener;

    BleGattCallback(GattCallbackListener listener) {
        this.listener = listener;
    }

    void close() {
        listener = null;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Reading the field once means the null check and the call see the same listener, even if
        // close() runs in between.
        GattCallbackListener l = listener;
        if (l != null) {
            l.onConnectionStateChange(gatt, status, newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        GattCallbackListener l = listener;
        if (l != null) {
            l.onServicesDiscovered(gatt, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        GattCallbackListener l = listener;
        if (l != null) {
            l.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        GattCallbackListener l = listener;
        if (l != null) {
            // The characteristic is dropped; the listener only needs the status, since writes go
            // to the one write characteristic.
            l.onCharacteristicWrite(gatt, status);
        }
    }

    /**
     * Android 13 and later deliver the value here; older versions call the two-argument form.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        GattCallbackListener l = listener;
        // A null value, which the older two-argument path can produce, is dropped rather than
        // forwarded.
        if (l != null && value != null) {
            // The listener gets its own array, independent of the one passed in.
            l.onCharacteristicChanged(gatt, value.clone());
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Older platform versions give no value argument, so it is read from the characteristic
        // and passed through the same null check and copy.
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }
}
