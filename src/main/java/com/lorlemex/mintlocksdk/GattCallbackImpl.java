/*
 * Receives the forwarded events of the active connection and drives the setup: a successful
 * connect starts service discovery, discovery enables notifications on the notify characteristic,
 * and a successful descriptor write calls ready. Any failure on that path calls closeBLE. Write
 * confirmations go to the BleSender, which releases the next queued packet. The fields type,
 * total, pending and controlType carry the reassembly state of one frame from one notification to
 * the next.
 */
package com.lorlemex.mintlocksdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.lorlemex.mintlocksdk.util.ControlUtils;
import com.lorlemex.mintlocksdk.util.LogUtils;
import com.lorlemex.mintlocksdk.util.ProtocolUtils;

/**
 * Connection steps (services, notifications, status 1 once the lock can answer) and the routing of
 * the lock's notifications. A frame's header picks its handler by command byte; the packets that
 * follow a header, up to the length it announces, go to the same handler. Multi-packet handlers
 * get the raw packets, the others the frame's payload (null when the checksum fails).
 */
class GattCallbackImpl implements BleGattCallback.GattCallbackListener {
    final BleService service;
    /**
     * Command byte of the frame being received; -1 until the first header arrives.
     */
    private int type = -1;
    private int total = 0;
    /**
     * Bytes of the current frame still expected; a new header is looked for only when this is zero
     * or below.
     */
    private int pending = 0;
    /**
     * First payload byte of a '\\' control frame, kept for every packet of that frame.
     */
    private byte controlType = 0;

    GattCallbackImpl(BleService service) {
        this.service = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LogUtils.logDebug("gatt state " + status + "/" + newState);
        // Only a successful connect starts discovery; discovery results arrive in
        // onServicesDiscovered.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (!gatt.discoverServices()) {
                service.closeBLE();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            service.closeBLE();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService lock = gatt.getService(BleGattCallback.SERVICE_UUID);
        BluetoothGattCharacteristic notify = lock == null ? null : lock.getCharacteristic(BleGattCallback.NOTIFY_UUID);
        // setCharacteristicNotification only enables delivery on the phone; the descriptor write
        // below asks the lock itself to send notifications.
        if (status != BluetoothGatt.GATT_SUCCESS || notify == null || !gatt.setCharacteristicNotification(notify, true)) {
            LogUtils.logError("lock service not found");
            service.closeBLE();
            return;
        }
        BluetoothGattDescriptor config = notify.getDescriptor(BleGattCallback.CONFIG_UUID);
        // Without the configuration descriptor there is nothing to write, so the connection is
        // treated as ready at once.
        if (config == null) {
            ready(gatt);
        } else {
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(config)) {
                service.closeBLE();
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            ready(gatt);
        } else {
            service.closeBLE();
        }
    }

    private void ready(BluetoothGatt gatt) {
        service.cancelConnectTimeOut();
        // Clears any partial count from an earlier connection, so the first notification is read
        // as a new header.
        pending = 0;
        ControlUtils.connected = true;
        ControlUtils.deviceAddress = gatt.getDevice().getAddress();
        service.broadcastBleStatus(1, ControlUtils.deviceAddress);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, int status) {
        service.bleSend.onWritten(status == BluetoothGatt.GATT_SUCCESS);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, byte[] value) {
        if (pending <= 0 && ProtocolUtils.isGtHeader(value)) {
            type = ProtocolUtils.getCommandCode(value);
            // The length byte counts the payload only; 5 adds 'g', 't', the length, the command
            // and the checksum. A length of 25 gives 30 bytes: a 20-byte first packet leaves 10
            // pending and a 10-byte second packet brings it to 0.
            total = (value[2] & 0xFF) + 5;
            pending = total;
            if (type == ProtocolUtils.CMD_BACKSLASH) {
                // Index 4 is the first payload byte, where LocalBinder.control puts the control
                // type.
                controlType = value[4];
            }
        }
        // The header packet is counted too, so a frame that fits in one packet ends with pending
        // at 0.
        pending -= value.length;
        // Multi-packet handlers receive each packet as it arrives and do their own assembly.
        switch (type) {
            case ProtocolUtils.CMD_A -> service.getBikeHandle(value);
            case ProtocolUtils.CMD_F -> service.getRecordHandle(value);
            case ProtocolUtils.CMD_W -> service.fetchBmsHandle(value);
            case ProtocolUtils.CMD_X -> service.controllerBmsHandle(value);
            case ProtocolUtils.CMD_BACKTICK -> service.getDeviceInitData(value);
            case ProtocolUtils.CMD_BACKSLASH -> service.getControlReadData(value, total, ControlUtils.toControlCode(controlType));
            default -> {
                // Single-packet replies are handled only when the announced length has arrived.
                if (pending <= 0) {
                    single(ProtocolUtils.verifyChecksum(value) ? ProtocolUtils.extractPayload(value) : null);
                }
            }
        }
    }

    private void single(byte[] payload) {
        switch (type) {
            case ProtocolUtils.CMD_B -> service.openBikeHandle(payload);
            case ProtocolUtils.CMD_P -> service.queryLockStateHandle(payload);
            case ProtocolUtils.CMD_S -> service.queryRuningStatusHandle(payload);
            case ProtocolUtils.CMD_T -> service.gyroCollectHandle(payload);
            case ProtocolUtils.CMD_U -> {
                // 'U' answers both modeControl and fetchControllerInfo; service.cmd, set by
                // LocalBinder when sending, tells which request this reply belongs to.
                if (service.cmd == LocalBinder.CMD_MODE) {
                    service.modeControlHandle(payload);
                } else {
                    service.fetchControllerHandle(payload);
                }
            }
            case ProtocolUtils.CMD_Y -> service.activateGprsHandle(payload);
            case ProtocolUtils.CMD_Z -> service.batteryControllerHandle(payload);
            default -> {
                // Handshake and record deletion answer a status byte, reported only when it is an error.
                if (payload == null || payload.length == 0 || payload[0] != 0) {
                    service.broadcastCmdError(type & 0xFF, payload == null ? ProtocolUtils.PROTOCOL_ERROR_MSG : ProtocolUtils.describeStatus(payload));
                }
            }
        }
    }
}
