/*
 * Supplies empty implementations for the BleRemoteCallback events listed here, so a subclass
 * overrides only the events it needs. An event left unoverridden is received and discarded: no
 * state is kept and nothing is forwarded.
 */
package com.lorlemex.mintlocksdk.helper.callback;

import com.lorlemex.mintlocksdk.ipc.BleRemoteCallback;

public class SimpleIRemoteCallback extends BleRemoteCallback {
    @Override
    public void bleScanResult(String name, String mac, int rssi) {

    }

    @Override
    public void bleScanError(String cause) {

    }

    @Override
    public void bleStatus(int status, String macAddress) {

    }

    @Override
    public void bleCmdError(int err_code, String err_msg) {

    }

    @Override
    public void bleCmdReply(int cmd) {

    }

    /**
     * Parameter types and order match the BleGetBike constructor, so an override can build that
     * entity straight from these arguments.
     */
    @Override
    public void bleGetBike(String systemVer, String bikeState, String keyNum, String bikeVolt, int cycleCnt, String bikeNo) {

    }

    /**
     * These eight strings line up one-for-one with the BleGetRecord constructor, the entity that
     * MOpenLockCallback and MCloseLockCallback accept.
     */
    @Override
    public void bleGetRecord(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index, String cap, String vol) {

    }

    @Override
    public void bleControllerBms(String version, String sn) {

    }

    @Override
    public void bleFetchController(double minMileage, double maxSpeed, double driverVoltage, int engineType, int zeroStart, boolean batteryProtocol, boolean batteryName, int chargeCount, double mile) {

    }

    @Override
    public void bleFetchBms(double temperature, int circulation, int electric, int total, int full, int protectFlag, int errorFlag, int statusFlag, int balancedFlag) {

    }

    @Override
    public void bleModeControl(boolean result) {

    }

    @Override
    public void bleBatteryControlState(int state) {

    }

    /**
     * Its boolean-plus-int shape matches MLockStateCallback, though here the integer is named
     * flash rather than electricNO.
     */
    @Override
    public void bleQueryLockState(boolean lock, int flash) {

    }

    @Override
    public void bleActivateState(int state) {

    }

    @Override
    public void bleSupportFeature(boolean isSupport) {

    }

    @Override
    public void controllerPowerCallBack(boolean stateOn) {

    }

    @Override
    public void deviceInitialDataCallback(String device, String softwareVersion, String hardwareVersion) {

    }

    @Override
    public void controlCallback(int controlCode, String value) {

    }

    @Override
    public void bleGyroCollect(int state) {

    }

    @Override
    public void bleQueryRuningStatus(String mile, String gear, boolean isCharging, boolean isMoved, int risk) {

    }
}
