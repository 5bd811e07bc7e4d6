package com.lorlemex.mintlocksdk.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks the service sends to its clients over binder. RemoteCallbackProxy writes each one
 * under its transaction code (1 to 20) and BleRemoteCallback reads it back.
 */
public interface RemoteCallback extends IInterface {

    void bleSupportFeature(boolean support) throws RemoteException;

    void bleScanResult(String mac, String name, int rssi) throws RemoteException;

    void bleScanError(String reason) throws RemoteException;

    void bleStatus(int status, String msg) throws RemoteException;

    void bleCmdError(int code, String msg) throws RemoteException;

    void bleGetBike(String a, String b, String c, String d, int e, String f) throws RemoteException;

    void bleGetRecord(String a, String b, String c, String d, String e, String f, String g, String h) throws RemoteException;

    void bleQueryLockState(boolean locked, int smartLock) throws RemoteException;

    void bleQueryRuningStatus(String lightSensor, String vibrationSensor, boolean isCharging, boolean isMoved, int risk) throws RemoteException;

    void bleGyroCollect(int time) throws RemoteException;

    void bleModeControl(boolean success) throws RemoteException;

    void bleFetchController(double a, double b, double c, int d, int e, boolean f, boolean g, int h, double i) throws RemoteException;

    void bleFetchBms(double battery, int a, int b, int c, int d, int e, int f, int g, int h) throws RemoteException;

    void bleControllerBms(String bms, String battery) throws RemoteException;

    void bleActivateState(int state) throws RemoteException;

    void bleBatteryControlState(int state) throws RemoteException;

    void bleCmdReply(int data) throws RemoteException;

    void controllerPowerCallBack(boolean power) throws RemoteException;

    void deviceInitialDataCallback(String model, String hardware, String firmware) throws RemoteException;

    void controlCallback(int mode, String json) throws RemoteException;
}
