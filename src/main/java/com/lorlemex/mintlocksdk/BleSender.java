package com.lorlemex.mintlocksdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.lorlemex.mintlocksdk.util.ByteUtils;

import java.util.LinkedList;

/**
 * Writes command frames to the lock's write characteristic in packets of 20 bytes, one write at a
 * time: the next packet goes out when the previous write is confirmed. A failed write drops what is
 * queued and reports the command through the SendErrorCallback. cmd is the command in progress,
 * 99 once its exchange has finished.
 */
class BleSender {
    private static final int PACKET_SIZE = 20;
    private final LinkedList<byte[]> packets = new LinkedList<>();
    private SendErrorCallback sendErrorCallback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic target;
    private int cmd = 99;
    private boolean writing = false;

    void setSendErrorCallback(SendErrorCallback callback) {
        this.sendErrorCallback = callback;
    }

    synchronized void setCmd(int cmd) {
        this.cmd = cmd;
    }

    synchronized void reset() {
        packets.clear();
        writing = false;
        gatt = null;
        target = null;
        cmd = 99;
    }

    synchronized void send(BluetoothGatt gatt, int cmd, byte[] frame) {
        BluetoothGattService lock = gatt == null ? null : gatt.getService(BleGattCallback.SERVICE_UUID);
        BluetoothGattCharacteristic write = lock == null ? null : lock.getCharacteristic(BleGattCallback.WRITE_UUID);
        if (write == null) {
            fail(cmd);
            return;
        }
        if (gatt != this.gatt) {
            packets.clear();
            writing = false;
        }
        this.gatt = gatt;
        this.target = write;
        this.cmd = cmd;
        for (int i = 0; i < frame.length; i += PACKET_SIZE) {
            packets.add(ByteUtils.subBytes(frame, i, Math.min(PACKET_SIZE, frame.length - i)));
        }
        if (!writing) {
            writeNext();
        }
    }

    synchronized void onWritten(boolean success) {
        writing = false;
        if (success) {
            writeNext();
        } else {
            fail(cmd);
        }
    }

    private void writeNext() {
        byte[] packet = packets.poll();
        if (packet == null || gatt == null) {
            return;
        }
        writing = true;
        target.setValue(packet);
        if (!gatt.writeCharacteristic(target)) {
            fail(cmd);
        }
    }

    private void fail(int failed) {
        packets.clear();
        writing = false;
        if (sendErrorCallback != null) {
            sendErrorCallback.onSendError(failed);
        }
    }
}
