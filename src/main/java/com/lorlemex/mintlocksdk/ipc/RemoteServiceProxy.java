/*
 * Client-side RemoteService that turns each method call into a synchronous binder transaction on
 * the service's IBinder. Every call starts its Parcel with args(), which writes the interface
 * token, then adds its arguments and passes it to call, which blocks until the service replies and
 * rethrows any exception the service wrote. Helpers cover the usual argument shapes (none, one
 * int, one string, an int and a string, a binder); other shapes build their Parcel inline. Both
 * Parcels are recycled inside call, so none outlives a call.
 */
package com.lorlemex.mintlocksdk.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder proxy for the service. Each call writes the interface token and its arguments
 * in the order RemoteServiceStub.onTransact reads them, booleans as int.
 */
class RemoteServiceProxy implements RemoteService {
    /**
     * Written at the head of every Parcel; the service side must expect the same string.
     */
    private static final String DESCRIPTOR = "com.lorlemex.mintlocksdk.interfaces.IRemoteService";
    private IBinder remote;

    RemoteServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    private static Parcel args() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * Sends the call and returns the reply's int after the exception header (0 when none).
     */
    private int call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
            // Void transactions may reply with no int, so they share this path and get 0; boolean
            // methods treat nonzero as true.
            return reply.dataAvail() > 0 ? reply.readInt() : 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private void call(int code) throws RemoteException {
        call(code, args());
    }

    private void callInt(int code, int value) throws RemoteException {
        Parcel data = args();
        data.writeInt(value);
        call(code, data);
    }

    private void callString(int code, String value) throws RemoteException {
        Parcel data = args();
        data.writeString(value);
        call(code, data);
    }

    private void callIntString(int code, int value, String text) throws RemoteException {
        Parcel data = args();
        data.writeInt(value);
        data.writeString(text);
        call(code, data);
    }

    private void callBinder(int code, RemoteCallback callback) throws RemoteException {
        Parcel data = args();
        // A null callback travels as a null binder; a BleRemoteCallback passes itself, since its
        // asBinder returns this.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        call(code, data);
    }

    @Override
    public void openLock(String mac, int type, String extra, int smartLock) throws RemoteException {
        // Written in parameter order; writeString accepts null, and LocalBinder turns a null extra
        // into an empty string.
        Parcel data = args();
        data.writeString(mac);
        data.writeInt(type);
        data.writeString(extra);
        data.writeInt(smartLock);
        call(RemoteServiceStub.TRANSACTION_openLock, data);
    }

    @Override
    public void buzzerLongCall() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_buzzerLongCall);
    }

    @Override
    public void controllerPower(boolean enable) throws RemoteException {
        // Booleans are sent as 1 or 0, read back as nonzero on the other side.
        callInt(RemoteServiceStub.TRANSACTION_controllerPower, enable ? 1 : 0);
    }

    @Override
    public void getDeviceInitialData() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_getDeviceInitialData);
    }

    @Override
    public void closeFactoryMode(int value, String data) throws RemoteException {
        callIntString(RemoteServiceStub.TRANSACTION_closeFactoryMode, value, data);
    }

    @Override
    public void startBleScan() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_startBleScan);
    }

    @Override
    public void stopBleScan() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_stopBleScan);
    }

    @Override
    public boolean isBleScaning() throws RemoteException {
        // A reply without an int reads as 0, so this then returns false.
        return call(RemoteServiceStub.TRANSACTION_isBleScaning, args()) != 0;
    }

    @Override
    public void listenBleState(boolean isListen) throws RemoteException {
        callInt(RemoteServiceStub.TRANSACTION_listenBleState, isListen ? 1 : 0);
    }

    @Override
    public boolean isBleEnable() throws RemoteException {
        return call(RemoteServiceStub.TRANSACTION_isBleEnable, args()) != 0;
    }

    @Override
    public void enableBle() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_enableBle);
    }

    @Override
    public void connectLock(String address) throws RemoteException {
        callString(RemoteServiceStub.TRANSACTION_connectLock, address);
    }

    @Override
    public void disconnectLock() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_disconnectLock);
    }

    @Override
    public void setHighMode() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_setHighMode);
    }

    @Override
    public void setLowMode() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_setLowMode);
    }

    @Override
    public void queryLockState() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_queryLockState);
    }

    @Override
    public void queryRuningStatus() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_queryRuningStatus);
    }

    @Override
    public void gyroCollect(int action) throws RemoteException {
        callInt(RemoteServiceStub.TRANSACTION_gyroCollect, action);
    }

    @Override
    public void modeControl(int mode, int action) throws RemoteException {
        Parcel data = args();
        data.writeInt(mode);
        data.writeInt(action);
        // mode first, then action, matching modeControl's parameter order.
        call(RemoteServiceStub.TRANSACTION_modeControl, data);
    }

    @Override
    public void fetchControllerInfo() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_fetchControllerInfo);
    }

    @Override
    public void fetchBMSInfo() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_fetchBMSInfo);
    }

    @Override
    public void queryBMSController() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_queryBMSController);
    }

    @Override
    public void activateGprs() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_activateGprs);
    }

    @Override
    public void batteryController(boolean enable) throws RemoteException {
        callInt(RemoteServiceStub.TRANSACTION_batteryController, enable ? 1 : 0);
    }

    @Override
    public void sendMrWu() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_sendMrWu);
    }

    @Override
    public void sendMrWu1() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_sendMrWu1);
    }

    @Override
    public void deviceRestart() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_deviceRestart);
    }

    @Override
    public void getLockStatus(double lat, double lng) throws RemoteException {
        Parcel data = args();
        data.writeDouble(lat);
        data.writeDouble(lng);
        // Latitude first, then longitude.
        call(RemoteServiceStub.TRANSACTION_getLockStatus, data);
    }

    @Override
    public void getLockRecord() throws RemoteException {
        call(RemoteServiceStub.TRANSACTION_getLockRecord);
    }

    @Override
    public void delLockRecord(String index) throws RemoteException {
        callString(RemoteServiceStub.TRANSACTION_delLockRecord, index);
    }

    @Override
    public void sendControlCmd(int command, String value) throws RemoteException {
        callIntString(RemoteServiceStub.TRANSACTION_sendControlCmd, command, value);
    }

    @Override
    public void registerCallback(RemoteCallback callback) throws RemoteException {
        callBinder(RemoteServiceStub.TRANSACTION_registerCallback, callback);
    }

    @Override
    public void unregisterCallback(RemoteCallback callback) throws RemoteException {
        callBinder(RemoteServiceStub.TRANSACTION_unregisterCallback, callback);
    }
}
