package com.lorlemex.mintlocksdk.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder proxy for the callback interface. Each method writes the interface token and
 * its arguments into a fresh parcel, sends them under a fixed transaction code and waits for the
 * reply. Codes and argument order must match the receiving side exactly. A swapped write or a
 * renumbered code hands the wrong values to the other method without any error.
 */
class RemoteCallbackProxy implements RemoteCallback {
    private IBinder remote;

    RemoteCallbackProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    public IBinder asBinder() {
        return this.remote;
    }

    public String getInterfaceDescriptor() {
        // Must equal the descriptor the receiver checks with enforceInterface, or every call is
        // rejected.
        return "com.lorlemex.mintlocksdk.interfaces.IRemoteCallback";
    }

    @Override
    public void bleActivateState(int state) throws RemoteException {
        // Both parcels come from the pool and are recycled in finally even when transact or
        // readException throws, so a failed call does not leak them.
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            // The token goes first so the receiver can verify the interface before reading any
            // argument.
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(state);
            // Codes in this class run from 1 to 20 and do not follow declaration order. Look a
            // method up by its code, not by its position. Flags 0 makes the call synchronous, so a
            // slow handler on the receiving side blocks this thread.
            this.remote.transact(15, obtain, obtain2, 0);
            // Rethrows an exception the receiver wrote into the reply, so remote failures surface
            // here instead of being dropped.
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleBatteryControlState(int state) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(state);
            this.remote.transact(16, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleCmdError(int code, String msg) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(code);
            obtain.writeString(msg);
            this.remote.transact(5, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleCmdReply(int data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(data);
            this.remote.transact(17, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleControllerBms(String version, String sn) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(version);
            obtain.writeString(sn);
            this.remote.transact(14, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleFetchBms(double temperature, int circulation, int electric, int total, int full, int protectFlag, int errorFlag, int statusFlag, int balancedFlag) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeDouble(temperature);
            obtain.writeInt(circulation);
            obtain.writeInt(electric);
            obtain.writeInt(total);
            obtain.writeInt(full);
            obtain.writeInt(protectFlag);
            obtain.writeInt(errorFlag);
            obtain.writeInt(statusFlag);
            obtain.writeInt(balancedFlag);
            this.remote.transact(13, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleFetchController(double minMileage, double maxSpeed, double driverVoltage, int engineType, int zeroStart, boolean batteryProtocol, boolean batteryName, int chargeCount, double mile) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeDouble(minMileage);
            obtain.writeDouble(maxSpeed);
            obtain.writeDouble(driverVoltage);
            obtain.writeInt(engineType);
            obtain.writeInt(zeroStart);
            obtain.writeInt(batteryProtocol ? 1 : 0);
            obtain.writeInt(batteryName ? 1 : 0);
            obtain.writeInt(chargeCount);
            obtain.writeDouble(mile);
            this.remote.transact(12, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleGetBike(String chargeStatus, String findCarFlag, String hardwareCode, String electricVolume, int chargeTimes, String bluetoothName) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(chargeStatus);
            obtain.writeString(findCarFlag);
            obtain.writeString(hardwareCode);
            obtain.writeString(electricVolume);
            obtain.writeInt(chargeTimes);
            obtain.writeString(bluetoothName);
            this.remote.transact(6, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleGetRecord(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index, String cap, String vol) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(phone);
            obtain.writeString(bikeTradeNo);
            obtain.writeString(timestamp);
            obtain.writeString(transType);
            obtain.writeString(mackey);
            obtain.writeString(index);
            obtain.writeString(cap);
            obtain.writeString(vol);
            this.remote.transact(7, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleGyroCollect(int time) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(time);
            this.remote.transact(10, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleModeControl(boolean success) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(success ? 1 : 0);
            this.remote.transact(11, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleQueryLockState(boolean locked, int smartLock) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(locked ? 1 : 0);
            obtain.writeInt(smartLock);
            this.remote.transact(8, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleQueryRuningStatus(String mile, String gear, boolean isCharging, boolean isMoved, int risk) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(mile);
            obtain.writeString(gear);
            obtain.writeInt(isCharging ? 1 : 0);
            obtain.writeInt(isMoved ? 1 : 0);
            obtain.writeInt(risk);
            this.remote.transact(9, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleScanError(String reason) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(reason);
            this.remote.transact(3, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleScanResult(String name, String mac, int rssi) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(name);
            obtain.writeString(mac);
            obtain.writeInt(rssi);
            this.remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleStatus(int status, String msg) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(status);
            obtain.writeString(msg);
            this.remote.transact(4, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleSupportFeature(boolean support) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(support ? 1 : 0);
            this.remote.transact(1, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void controlCallback(int controlCode, String value) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(controlCode);
            obtain.writeString(value);
            this.remote.transact(20, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void controllerPowerCallBack(boolean power) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(power ? 1 : 0);
            this.remote.transact(18, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void deviceInitialDataCallback(String device, String softwareVersion, String hardwareVersion) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(device);
            obtain.writeString(softwareVersion);
            obtain.writeString(hardwareVersion);
            this.remote.transact(19, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
