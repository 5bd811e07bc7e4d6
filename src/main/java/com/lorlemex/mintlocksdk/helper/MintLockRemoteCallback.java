/*
 * Receives replies from the bound service and passes each one to MintLockHelper, moving the lock
 * flow along. A connected status starts the handshake commands, record replies are routed by
 * transaction type, state reports drive the open and close chains, and bike data leads to the key
 * request and the open command. The feature-support reply updates the static flag that
 * checkBleState reads.
 */
package com.lorlemex.mintlocksdk.helper;

import android.text.TextUtils;

import com.lorlemex.mintlocksdk.helper.callback.SimpleIRemoteCallback;
import com.lorlemex.mintlocksdk.helper.entity.AddOrUpdateBikeInfoEntity;
import com.lorlemex.mintlocksdk.helper.entity.BleGetBike;
import com.lorlemex.mintlocksdk.helper.entity.BleGetRecord;

class MintLockRemoteCallback extends SimpleIRemoteCallback {
    final MintLockHelper helper;

    MintLockRemoteCallback(MintLockHelper helper) {
        this.helper = helper;
    }

    @Override
    public void bleCmdReply(int cmd) {
        helper.bleCmdReplyCallback(cmd);
    }

    @Override
    public void bleGetRecord(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index, String cap, String vol) {
        // Type "00" goes to the open listener; type "01" goes to the close listener and then
        // deletes that trade number's record; any other type is ignored.
        BleGetRecord bleGetRecord = new BleGetRecord(phone, bikeTradeNo, timestamp, transType, mackey, index, cap, vol);
        if ("00".equals(transType)) {
            helper.openLockCallback(bleGetRecord);
        } else if ("01".equals(transType)) {
            helper.closeLockCallback(bleGetRecord);
            helper.delBikeLockRecord(bikeTradeNo);
        }

    }

    @Override
    public void bleStatus(int type, String msg) {
        // The listener is told before the saved name changes, so inside onConnectStateChange
        // getCurrentConnectName still returns the previous value.
        helper.connectStateChangeCallback(type, msg);
        // Only type 1 saves the requested number and starts the sendMrWu handshake; every other
        // type clears the saved name.
        if (type == 1) {
            //保存连接的锁的名字
            helper.saveCurrentLockName(helper.specifyDeviceNo);
            helper.sendMrWu();
        } else {
            helper.clearCurrentLockName();
        }
    }

    @Override
    public void bleCmdError(int cmd, String msg) {
        helper.bleError(cmd, msg);
    }

    @Override
    public void bleQueryLockState(boolean available, int electricNO) {
        helper.lockStateCallback(available, electricNO);
        // A false report while lockIsClosed is false is taken as the lock closing: the flag is
        // reset and the record fetched. On a lock already closed, only the openLock path
        // (queryOnly false) goes on to getLockStatus.
        if (!available) {
            if (MintLockHelper.lockIsClosed) {
                if (!helper.queryOnly) {
                    helper.getLockStatus();
                }
            } else {
                MintLockHelper.lockIsClosed = true;
                helper.getLockRecord();
            }
        }
    }

    @Override
    public void bleGetBike(String chargeStatus, String findCarFlag, String hardwareCode, String electricVolume, int chargeTimes, String bluetoothName) {
        BleGetBike bleGetBike = new BleGetBike(chargeStatus, findCarFlag, hardwareCode, electricVolume, chargeTimes, bluetoothName);
        // The phone number comes from the last openLock call, not from this reply.
        helper.getEncryptionKeyAndOpen(helper.phone, bleGetBike);
    }

    @Override
    public void bleSupportFeature(boolean res) {
        // Stored in a static field and read by checkBleState.
        MintLockHelper.isSupportFeature = res;
    }

    @Override
    public void deviceInitialDataCallback(String mac, String protocol, String hardware) {
        // The entity is built only when mac, protocol and hardware are all non-empty, and it
        // combines them with the saved lock name.
        if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(protocol) && !TextUtils.isEmpty(hardware))
            new AddOrUpdateBikeInfoEntity(protocol, helper.getCurrentConnectName(), mac, hardware);
    }

}
