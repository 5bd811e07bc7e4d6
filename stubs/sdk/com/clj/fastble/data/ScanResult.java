package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/** Stands in for FastBle 1.x's ScanResult: one device seen by a scan. */
public class ScanResult {
    private final BluetoothDevice device;

    public ScanResult(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
