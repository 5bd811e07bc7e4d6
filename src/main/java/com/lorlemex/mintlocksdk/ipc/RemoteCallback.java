/*
 * Declares the events the service pushes to its clients: Bluetooth support, scan results and
 * errors, connection status, command errors, and a reply method per lock command. Every method
 * throws RemoteException because the call can cross processes. Transaction codes follow the
 * declaration order, bleSupportFeature as 1 through controlCallback as 20.
 */
package com.lorlemex.mintlocksdk.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks the service sends to its clients over binder. RemoteCallbackProxy writes each one
 * under its transaction code (1 to 20) and BleRemoteCallback reads it back.
 */
public interface RemoteCallback extends IInterface {

    void bleSupportFeature(boolean support) throws RemoteException;

    void bleScanResult(String name, String mac, int rssi) throws RemoteException;

    void bleScanError(String reason) throws RemoteException;

    /**
     * GattCallbackImpl sends status 1 with the lock's address once notifications are set up.
     */
    void bleStatus(int status, String msg) throws RemoteException;

    /**
     * For write failures from BleSender and error replies, code is the command byte of the failed
     * command.
     */
    void bleCmdError(int code, String msg) throws RemoteException;

    void bleGetBike(String chargeStatus, String findCarFlag, String hardwareCode, String electricVolume, int chargeTimes, String bluetoothName) throws RemoteException;

    void bleGetRecord(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index, String cap, String vol) throws RemoteException;

    void bleQueryLockState(boolean locked, int smartLock) throws RemoteException;

    void bleQueryRuningStatus(String mile, String gear, boolean isCharging, boolean isMoved, int risk) throws RemoteException;

    void bleGyroCollect(int time) throws RemoteException;

    /**
     * Reply to modeControl, told apart from fetchControllerInfo's 'U' reply by the CMD_MODE
     * classification.
     */
    void bleModeControl(boolean success) throws RemoteException;

    void bleFetchController(double minMileage, double maxSpeed, double driverVoltage, int engineType, int zeroStart, boolean batteryProtocol, boolean batteryName, int chargeCount, double mile) throws RemoteException;

    void bleFetchBms(double temperature, int circulation, int electric, int total, int full, int protectFlag, int errorFlag, int statusFlag, int balancedFlag) throws RemoteException;

    void bleControllerBms(String version, String sn) throws RemoteException;

    void bleActivateState(int state) throws RemoteException;

    void bleBatteryControlState(int state) throws RemoteException;

    void bleCmdReply(int cmd) throws RemoteException;

    void controllerPowerCallBack(boolean power) throws RemoteException;

    void deviceInitialDataCallback(String device, String softwareVersion, String hardwareVersion) throws RemoteException;

    /**
     * Receives replies to '\\' control commands.
     */
    void controlCallback(int controlCode, String value) throws RemoteException;
}
