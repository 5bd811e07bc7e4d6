/*
 * Sends callback events across a Binder boundary. Each method packs its arguments into a Parcel,
 * headed by the BleRemoteCallback interface token, and makes a two-way transact call on the
 * wrapped IBinder with a fixed transaction code. The receiving side must read the values back in
 * the same order and types, so the write order in each method is part of the wire format and
 * cannot change on one side alone. After the call, reply.readException rethrows any exception the
 * receiver reported. The finally block returns both Parcels to the pool. Booleans travel as ints,
 * 1 for true and 0 for false.
 */
package com.lorlemex.mintlocksdk.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Package-private, so instances can only be created inside this package; apart from the binder it
 * forwards to, the class holds no state.
 */
class RemoteCallbackProxy implements RemoteCallback {
    /**
     * Binder of the receiving side, set once in the constructor and the target of every transact
     * call below.
     */
    private IBinder remote;

    RemoteCallbackProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    /**
     * Returns the wrapped remote binder itself, so passing this proxy on through another Parcel
     * sends the same remote object rather than a new one.
     */
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * Reports the same descriptor that every method writes as its interface token.
     */
    public String getInterfaceDescriptor() {
        return BleRemoteCallback.DESCRIPTOR;
    }

    /**
     * Transaction 15 carries one int; flag 0 makes the call two-way, so the caller blocks until
     * the receiver's handler returns and the reply is filled.
     */
    @Override
    public void bleActivateState(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        // A reply Parcel is needed even though no result is read, because readException looks in
        // it for an exception the receiver wrote.
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(state);
            this.remote.transact(15, data, reply, 0);
            // Throws on the caller's thread if the receiver wrote an exception into the reply; if
            // it wrote none, this returns without effect.
            reply.readException();
        } finally {
            // Recycling in finally returns both Parcels to the pool even when transact throws a
            // RemoteException, for example when the receiving process has died.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same layout as bleActivateState but sent as transaction 16; the two differ only by code, so
     * swapping the numbers would route each event to the other handler.
     */
    @Override
    public void bleBatteryControlState(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(state);
            this.remote.transact(16, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 5 writes the int before the String, so the receiver must read code first and msg
     * second.
     */
    @Override
    public void bleCmdError(int code, String msg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(code);
            data.writeString(msg);
            this.remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 17 with a single int.
     */
    @Override
    public void bleCmdReply(int cmd) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(cmd);
            this.remote.transact(17, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 14 carries two Strings, version first and then sn.
     */
    @Override
    public void bleControllerBms(String version, String sn) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeString(version);
            data.writeString(sn);
            this.remote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 13 writes one double followed by eight ints in parameter order; reading temperature
     * back as an int, or in another position, would misalign every value after it because a double
     * and an int take different space in the Parcel.
     */
    @Override
    public void bleFetchBms(double temperature, int circulation, int electric, int total, int full, int protectFlag, int errorFlag, int statusFlag, int balancedFlag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeDouble(temperature);
            data.writeInt(circulation);
            data.writeInt(electric);
            data.writeInt(total);
            data.writeInt(full);
            data.writeInt(protectFlag);
            data.writeInt(errorFlag);
            data.writeInt(statusFlag);
            data.writeInt(balancedFlag);
            this.remote.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 12 sends three doubles, two ints, two booleans as ints, one int and a final double. For
     * example, batteryProtocol true and batteryName false go out as 1 and 0 between zeroStart and
     * chargeCount.
     */
    @Override
    public void bleFetchController(double minMileage, double maxSpeed, double driverVoltage, int engineType, int zeroStart, boolean batteryProtocol, boolean batteryName, int chargeCount, double mile) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeDouble(minMileage);
            data.writeDouble(maxSpeed);
            data.writeDouble(driverVoltage);
            data.writeInt(engineType);
            data.writeInt(zeroStart);
            // Booleans become 1 or 0 so the receiver can turn them back with a nonzero test.
            data.writeInt(batteryProtocol ? 1 : 0);
            data.writeInt(batteryName ? 1 : 0);
            data.writeInt(chargeCount);
            data.writeDouble(mile);
            this.remote.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 6 sends four Strings, then the int chargeTimes, then bluetoothName, so the int sits in
     * fifth place rather than at the end.
     */
    @Override
    public void bleGetBike(String chargeStatus, String findCarFlag, String hardwareCode, String electricVolume, int chargeTimes, String bluetoothName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeString(chargeStatus);
            data.writeString(findCarFlag);
            data.writeString(hardwareCode);
            data.writeString(electricVolume);
            data.writeInt(chargeTimes);
            data.writeString(bluetoothName);
            this.remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 7 carries eight Strings only, so a reordering here would not fail on type; the receiver
     * would silently get values in the wrong fields.
     */
    @Override
    public void bleGetRecord(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index, String cap, String vol) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeString(phone);
            data.writeString(bikeTradeNo);
            data.writeString(timestamp);
            data.writeString(transType);
            data.writeString(mackey);
            data.writeString(index);
            data.writeString(cap);
            data.writeString(vol);
            this.remote.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 10 carries one int.
     */
    @Override
    public void bleGyroCollect(int time) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(time);
            this.remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 11; success is sent as 1 or 0.
     */
    @Override
    public void bleModeControl(boolean success) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(success ? 1 : 0);
            this.remote.transact(11, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 8 sends locked as 1 or 0, then smartLock as a plain int.
     */
    @Override
    public void bleQueryLockState(boolean locked, int smartLock) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(locked ? 1 : 0);
            data.writeInt(smartLock);
            this.remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 9 sends two Strings, then the two booleans as ints, then risk.
     */
    @Override
    public void bleQueryRuningStatus(String mile, String gear, boolean isCharging, boolean isMoved, int risk) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeString(mile);
            data.writeString(gear);
            data.writeInt(isCharging ? 1 : 0);
            data.writeInt(isMoved ? 1 : 0);
            data.writeInt(risk);
            this.remote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 3 carries one String.
     */
    @Override
    public void bleScanError(String reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeString(reason);
            this.remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 2 sends name, then mac, then rssi as an int.
     */
    @Override
    public void bleScanResult(String name, String mac, int rssi) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeString(name);
            data.writeString(mac);
            data.writeInt(rssi);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 4 uses the same int-then-String layout as bleCmdError, so only the transaction code
     * tells the receiver which handler to call.
     */
    @Override
    public void bleStatus(int status, String msg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(status);
            data.writeString(msg);
            this.remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 1, the lowest callback code; support is sent as 1 or 0.
     */
    @Override
    public void bleSupportFeature(boolean support) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(support ? 1 : 0);
            this.remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 20 sends an int, then a String.
     */
    @Override
    public void controlCallback(int controlCode, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(controlCode);
            data.writeString(value);
            this.remote.transact(20, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 18; power is sent as 1 or 0.
     */
    @Override
    public void controllerPowerCallBack(boolean power) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeInt(power ? 1 : 0);
            this.remote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 19 sends device, softwareVersion and hardwareVersion as three Strings in that order.
     */
    @Override
    public void deviceInitialDataCallback(String device, String softwareVersion, String hardwareVersion) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(BleRemoteCallback.DESCRIPTOR);
            data.writeString(device);
            data.writeString(softwareVersion);
            data.writeString(hardwareVersion);
            this.remote.transact(19, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
