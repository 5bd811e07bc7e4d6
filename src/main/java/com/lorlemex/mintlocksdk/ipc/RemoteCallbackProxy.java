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
    public void bleControllerBms(String bms, String battery) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(bms);
            obtain.writeString(battery);
            this.remote.transact(14, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleFetchBms(double battery, int a, int b, int c, int d, int e, int f, int g, int h) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeDouble(battery);
            obtain.writeInt(a);
            obtain.writeInt(b);
            obtain.writeInt(c);
            obtain.writeInt(d);
            obtain.writeInt(e);
            obtain.writeInt(f);
            obtain.writeInt(g);
            obtain.writeInt(h);
            this.remote.transact(13, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleFetchController(double a, double b, double c, int d, int e, boolean f, boolean g, int h, double i) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeDouble(a);
            obtain.writeDouble(b);
            obtain.writeDouble(c);
            obtain.writeInt(d);
            obtain.writeInt(e);
            obtain.writeInt(f ? 1 : 0);
            obtain.writeInt(g ? 1 : 0);
            obtain.writeInt(h);
            obtain.writeDouble(i);
            this.remote.transact(12, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleGetBike(String a, String b, String c, String d, int e, String f) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(a);
            obtain.writeString(b);
            obtain.writeString(c);
            obtain.writeString(d);
            obtain.writeInt(e);
            obtain.writeString(f);
            this.remote.transact(6, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public void bleGetRecord(String a, String b, String c, String d, String e, String f, String g, String h) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(a);
            obtain.writeString(b);
            obtain.writeString(c);
            obtain.writeString(d);
            obtain.writeString(e);
            obtain.writeString(f);
            obtain.writeString(g);
            obtain.writeString(h);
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
    public void bleQueryRuningStatus(String lightSensor, String vibrationSensor, boolean isCharging, boolean isMoved, int risk) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(lightSensor);
            obtain.writeString(vibrationSensor);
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
    public void bleScanResult(String mac, String name, int rssi) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(mac);
            obtain.writeString(name);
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
    public void controlCallback(int mode, String json) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeInt(mode);
            obtain.writeString(json);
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
    public void deviceInitialDataCallback(String model, String hardware, String firmware) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.lorlemex.mintlocksdk.interfaces.IRemoteCallback");
            obtain.writeString(model);
            obtain.writeString(hardware);
            obtain.writeString(firmware);
            this.remote.transact(19, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
