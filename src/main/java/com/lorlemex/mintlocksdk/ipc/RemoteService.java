/*
 * Declares the calls a client can make on the lock service over Binder: scanning, connecting, lock
 * and record commands, controller and battery commands, and adding or removing a callback object.
 * Only isBleScaning and isBleEnable return a value; every other method returns void, and every
 * method can throw RemoteException.
 */
package com.lorlemex.mintlocksdk.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteService extends IInterface {

    /**
     * The stub reads these arguments in the order mac, type, extra, smartLock, so a sender must
     * write them in that order.
     */
    void openLock(String mac, int type, String extra, int smartLock) throws RemoteException;

    void buzzerLongCall() throws RemoteException;

    void controllerPower(boolean enable) throws RemoteException;

    void getDeviceInitialData() throws RemoteException;

    void closeFactoryMode(int value, String data) throws RemoteException;

    // BLE Scanning
    void startBleScan() throws RemoteException;

    void stopBleScan() throws RemoteException;

    /**
     * Crosses Binder as an int, and any nonzero value is read back as true.
     */
    boolean isBleScaning() throws RemoteException;

    void listenBleState(boolean isListen) throws RemoteException;

    boolean isBleEnable() throws RemoteException;

    void enableBle() throws RemoteException;

    // Connect / Disconnect
    void connectLock(String address) throws RemoteException;

    void disconnectLock() throws RemoteException;

    void setHighMode() throws RemoteException;

    void setLowMode() throws RemoteException;

    void queryLockState() throws RemoteException;

    void queryRuningStatus() throws RemoteException;

    void gyroCollect(int action) throws RemoteException;

    /**
     * The stub reads mode first and action second, both as ints.
     */
    void modeControl(int mode, int action) throws RemoteException;

    // Controller and BMS
    void fetchControllerInfo() throws RemoteException;

    void fetchBMSInfo() throws RemoteException;

    void queryBMSController() throws RemoteException;

    // GSM / GPRS
    void activateGprs() throws RemoteException;

    // Battery Management
    void batteryController(boolean enable) throws RemoteException;

    void sendMrWu() throws RemoteException;

    void sendMrWu1() throws RemoteException;

    void deviceRestart() throws RemoteException;

    // Lock and Record
    void getLockStatus(double lat, double lng) throws RemoteException;

    void getLockRecord() throws RemoteException;

    /**
     * The index is passed through as a String.
     */
    void delLockRecord(String index) throws RemoteException;

    // Generic Control Command
    void sendControlCmd(int command, String value) throws RemoteException;

    // Callback Management
    void registerCallback(com.lorlemex.mintlocksdk.ipc.RemoteCallback callback) throws RemoteException;

    /**
     * On the stub side, the callback argument is rebuilt with BleRemoteCallback.asInterface from
     * the binder in the Parcel, the same way as for registerCallback.
     */
    void unregisterCallback(com.lorlemex.mintlocksdk.ipc.RemoteCallback callback) throws RemoteException;
}
