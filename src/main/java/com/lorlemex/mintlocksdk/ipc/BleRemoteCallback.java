/*
 * Client side of the callback channel: onTransact unmarshals each incoming transaction and invokes
 * the matching abstract RemoteCallback method, which a client subclass implements. Attaching the
 * descriptor in the constructor lets asInterface hand back the object itself within one process,
 * so local calls skip Parcels. Codes 1 to 20 follow the declaration order of RemoteCallback; any
 * other code goes to Binder's default handling.
 */
package com.lorlemex.mintlocksdk.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder that receives the service's callbacks. onTransact reads the arguments in the
 * order RemoteCallbackProxy writes them and calls the matching method.
 */
public abstract class BleRemoteCallback extends Binder implements RemoteCallback {

    /**
     * The sending side must write this same token, or enforceInterface rejects the transaction.
     */
    static final String DESCRIPTOR = "com.lorlemex.mintlocksdk.interfaces.IRemoteCallback";

    public BleRemoteCallback() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null for a null binder, the local object in the same process, a RemoteCallbackProxy otherwise.
     */
    public static RemoteCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof RemoteCallback ? (RemoteCallback) iin : new RemoteCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The descriptor query carries no interface token, so it is answered before
        // enforceInterface.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Unknown codes are passed on before the token check.
        if (code < 1 || code > 20) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the token in the Parcel differs from DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        // Java evaluates arguments left to right, so each case reads the Parcel in parameter
        // order, which must match the writer's order.
        switch (code) {
            // Booleans travel as ints; any nonzero value is true.
            case 1 -> bleSupportFeature(data.readInt() != 0);
            case 2 -> bleScanResult(data.readString(), data.readString(), data.readInt());
            case 3 -> bleScanError(data.readString());
            case 4 -> bleStatus(data.readInt(), data.readString());
            case 5 -> bleCmdError(data.readInt(), data.readString());
            case 6 -> bleGetBike(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), data.readString());
            case 7 -> bleGetRecord(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
            case 8 -> bleQueryLockState(data.readInt() != 0, data.readInt());
            case 9 -> bleQueryRuningStatus(data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0, data.readInt());
            case 10 -> bleGyroCollect(data.readInt());
            case 11 -> bleModeControl(data.readInt() != 0);
            case 12 -> bleFetchController(data.readDouble(), data.readDouble(), data.readDouble(), data.readInt(), data.readInt(), data.readInt() != 0, data.readInt() != 0, data.readInt(), data.readDouble());
            case 13 -> bleFetchBms(data.readDouble(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
            case 14 -> bleControllerBms(data.readString(), data.readString());
            case 15 -> bleActivateState(data.readInt());
            case 16 -> bleBatteryControlState(data.readInt());
            case 17 -> bleCmdReply(data.readInt());
            case 18 -> controllerPowerCallBack(data.readInt() != 0);
            case 19 -> deviceInitialDataCallback(data.readString(), data.readString(), data.readString());
            // Because of the range check above, only code 20 reaches here.
            default -> controlCallback(data.readInt(), data.readString());
        }
        // Marks the reply as successful for a caller that reads the exception header.
        reply.writeNoException();
        return true;
    }
}
