package com.lorlemex.mintlocksdk.helper.callback;

import com.lorlemex.mintlocksdk.ipc.BleRemoteCallback;

/**
 * Adapter over BleRemoteCallback: every override below does nothing, so a subclass overrides only
 * the events it cares about. Any event it leaves alone is dropped silently, with no logging or
 * error.
 */
public class SimpleIRemoteCallback extends BleRemoteCallback {
    @Override
    public void bleScanResult(String lockName, String lockID, int rssi) {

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
    public void bleCmdReply(int cmd_code) {

    }

    @Override
    public void bleGetBike(String systemVer, String bikeState, String keyNum, String bikeVolt, int cycleCnt, String bikeNo) {

    }

    @Override
    public void bleGetRecord(String keyNum, String record_index, String year, String month, String day, String hour, String minute, String second) {

    }

    @Override
    public void bleControllerBms(String controllerVer, String BmsVer) {

    }

    @Override
    public void bleFetchController(double vBat, double current, double speed, int charge, int gear, boolean carLight, boolean controllerPower, int controllerState, double miles) {

    }

    @Override
    public void bleFetchBms(double vBat, int aPack, int capacity, int cycle, int environTemperature, int temperature1, int temperature2, int work, int cellState) {

    }

    @Override
    public void bleModeControl(boolean result) {

    }

    @Override
    public void bleBatteryControlState(int state) {

    }

    /**
     * Empty here, so lock-state replies are lost unless a subclass overrides this method.
     */
    @Override
    public void bleQueryLockState(boolean lock, int flash) {

    }

    @Override
    public void bleActivateState(int flash) {

    }

    @Override
    public void bleSupportFeature(boolean isSupport) {

    }

    @Override
    public void controllerPowerCallBack(boolean stateOn) {

    }

    @Override
    public void deviceInitialDataCallback(String macAddress, String deviceState, String tradeNo) {

    }

    @Override
    public void controlCallback(int state, String macAddress) {

    }

    @Override
    public void bleGyroCollect(int state) {

    }

    @Override
    public void bleQueryRuningStatus(String lockState, String macAddress, boolean inBio, boolean charge, int deviceState) {

    }
}
