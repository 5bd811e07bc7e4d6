/*
 * Receives RemoteService calls on the service side. The transaction code picks a case in
 * onTransact, which checks the interface token, reads the arguments from the Parcel, and calls the
 * matching abstract method that a subclass implements. It then writes the reply. The constructor
 * registers this Binder under DESCRIPTOR, so asInterface can hand back the object itself when it
 * is local and wrap other binders in RemoteServiceProxy. The code numbers and argument order form
 * a contract with the sending side and must stay in step with it.
 */
package com.lorlemex.mintlocksdk.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceStub extends Binder implements RemoteService {

    /**
     * Token that every handled call except the descriptor query must carry; it is also attached in
     * the constructor and returned for INTERFACE_TRANSACTION.
     */
    private static final String DESCRIPTOR = "com.lorlemex.mintlocksdk.interfaces.IRemoteService";

    /**
     * Codes run from 1 to 33 with no gaps or repeats, and each selects exactly one case in
     * onTransact. A sender that numbers a call differently reaches the wrong method or falls
     * through to super.onTransact.
     */
    static final int TRANSACTION_registerCallback      = 1;
    static final int TRANSACTION_unregisterCallback    = 2;
    static final int TRANSACTION_isBleEnable           = 3;
    static final int TRANSACTION_enableBle             = 4;
    static final int TRANSACTION_setHighMode           = 5;
    static final int TRANSACTION_setLowMode            = 6;
    static final int TRANSACTION_listenBleState        = 7;
    static final int TRANSACTION_startBleScan          = 8;
    static final int TRANSACTION_stopBleScan           = 9;
    static final int TRANSACTION_isBleScaning          = 10;
    static final int TRANSACTION_connectLock           = 11;
    static final int TRANSACTION_disconnectLock        = 12;
    static final int TRANSACTION_getLockStatus         = 13;
    static final int TRANSACTION_openLock              = 14;
    static final int TRANSACTION_getLockRecord         = 15;
    static final int TRANSACTION_delLockRecord         = 16;
    static final int TRANSACTION_queryLockState        = 17;
    static final int TRANSACTION_queryRuningStatus     = 18;
    static final int TRANSACTION_gyroCollect           = 19;
    static final int TRANSACTION_modeControl           = 20;
    static final int TRANSACTION_fetchControllerInfo   = 21;
    static final int TRANSACTION_fetchBMSInfo          = 22;
    static final int TRANSACTION_queryBMSController     = 23;
    static final int TRANSACTION_activateGprs          = 24;
    static final int TRANSACTION_batteryController     = 25;
    static final int TRANSACTION_sendMrWu              = 26;
    static final int TRANSACTION_sendMrWu1             = 27;
    static final int TRANSACTION_deviceRestart         = 28;
    static final int TRANSACTION_buzzerLongCall        = 29;
    static final int TRANSACTION_controllerPower       = 30;
    static final int TRANSACTION_getDeviceInitialData  = 31;
    static final int TRANSACTION_closeFactoryMode      = 32;
    static final int TRANSACTION_sendControlCmd        = 33;

    /**
     * attachInterface stores this object with DESCRIPTOR so that queryLocalInterface on this
     * binder returns it; without it, asInterface would wrap even a local stub in a proxy.
     */
    public RemoteServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A local object registered under DESCRIPTOR is returned directly,
     * with no parceling. Any other binder, such as one from another process, is wrapped in a
     * RemoteServiceProxy.
     */
    public static RemoteService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // The instanceof test keeps an object attached under this descriptor but not implementing
        // RemoteService from being cast; such a binder is wrapped in a proxy instead.
        return iin != null && iin instanceof RemoteService
                ? (RemoteService) iin
                : new RemoteServiceProxy(obj);
    }

    /**
     * The stub is its own binder, so it returns itself.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Each handled case returns true to tell Binder the code was recognised. writeNoException
     * comes before any result, so the caller's readException runs first and the value follows.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code){
            // The callback arrives as a strong binder and is turned back into a callback object
            // before registerCallback sees it.
            case TRANSACTION_registerCallback -> { data.enforceInterface(DESCRIPTOR); registerCallback(BleRemoteCallback.asInterface(data.readStrongBinder())); reply.writeNoException(); return true; }
            case TRANSACTION_unregisterCallback -> { data.enforceInterface(DESCRIPTOR); unregisterCallback(BleRemoteCallback.asInterface(data.readStrongBinder())); reply.writeNoException(); return true; }
            // The boolean result goes back as 1 or 0 after the no-exception marker.
            case TRANSACTION_isBleEnable -> { data.enforceInterface(DESCRIPTOR); boolean res=isBleEnable(); reply.writeNoException(); reply.writeInt(res?1:0); return true; }
            case TRANSACTION_enableBle -> { data.enforceInterface(DESCRIPTOR); enableBle(); reply.writeNoException(); return true; }
            case TRANSACTION_setHighMode -> { data.enforceInterface(DESCRIPTOR); setHighMode(); reply.writeNoException(); return true; }
            case TRANSACTION_setLowMode -> { data.enforceInterface(DESCRIPTOR); setLowMode(); reply.writeNoException(); return true; }
            // Any nonzero int counts as true; for example, 1 or 2 both mean listen, and only 0
            // means stop.
            case TRANSACTION_listenBleState -> { data.enforceInterface(DESCRIPTOR); listenBleState(data.readInt()!=0); reply.writeNoException(); return true; }
            case TRANSACTION_startBleScan -> { data.enforceInterface(DESCRIPTOR); startBleScan(); reply.writeNoException(); return true; }
            case TRANSACTION_stopBleScan -> { data.enforceInterface(DESCRIPTOR); stopBleScan(); reply.writeNoException(); return true; }
            case TRANSACTION_isBleScaning -> { data.enforceInterface(DESCRIPTOR); boolean res=isBleScaning(); reply.writeNoException(); reply.writeInt(res?1:0); return true; }
            case TRANSACTION_connectLock -> { data.enforceInterface(DESCRIPTOR); connectLock(data.readString()); reply.writeNoException(); return true; }
            case TRANSACTION_disconnectLock -> { data.enforceInterface(DESCRIPTOR); disconnectLock(); reply.writeNoException(); return true; }
            // Java evaluates arguments left to right, so the first double read becomes lat and the
            // second becomes lng.
            case TRANSACTION_getLockStatus -> { data.enforceInterface(DESCRIPTOR); getLockStatus(data.readDouble(), data.readDouble()); reply.writeNoException(); return true; }
            // Reads a String, an int, a String and an int in that order, matching mac, type, extra
            // and smartLock.
            case TRANSACTION_openLock -> { data.enforceInterface(DESCRIPTOR); openLock(data.readString(), data.readInt(), data.readString(), data.readInt()); reply.writeNoException(); return true; }
            case TRANSACTION_getLockRecord -> { data.enforceInterface(DESCRIPTOR); getLockRecord(); reply.writeNoException(); return true; }
            case TRANSACTION_delLockRecord -> { data.enforceInterface(DESCRIPTOR); delLockRecord(data.readString()); reply.writeNoException(); return true; }
            case TRANSACTION_queryLockState -> { data.enforceInterface(DESCRIPTOR); queryLockState(); reply.writeNoException(); return true; }
            case TRANSACTION_queryRuningStatus -> { data.enforceInterface(DESCRIPTOR); queryRuningStatus(); reply.writeNoException(); return true; }
            case TRANSACTION_gyroCollect -> { data.enforceInterface(DESCRIPTOR); gyroCollect(data.readInt()); reply.writeNoException(); return true; }
            case TRANSACTION_modeControl -> { data.enforceInterface(DESCRIPTOR); modeControl(data.readInt(), data.readInt()); reply.writeNoException(); return true; }
            case TRANSACTION_fetchControllerInfo -> { data.enforceInterface(DESCRIPTOR); fetchControllerInfo(); reply.writeNoException(); return true; }
            case TRANSACTION_fetchBMSInfo -> { data.enforceInterface(DESCRIPTOR); fetchBMSInfo(); reply.writeNoException(); return true; }
            case TRANSACTION_queryBMSController -> { data.enforceInterface(DESCRIPTOR); queryBMSController(); reply.writeNoException(); return true; }
            case TRANSACTION_activateGprs -> { data.enforceInterface(DESCRIPTOR); activateGprs(); reply.writeNoException(); return true; }
            case TRANSACTION_batteryController -> { data.enforceInterface(DESCRIPTOR); batteryController(data.readInt()!=0); reply.writeNoException(); return true; }
            case TRANSACTION_sendMrWu -> { data.enforceInterface(DESCRIPTOR); sendMrWu(); reply.writeNoException(); return true; }
            case TRANSACTION_sendMrWu1 -> { data.enforceInterface(DESCRIPTOR); sendMrWu1(); reply.writeNoException(); return true; }
            case TRANSACTION_deviceRestart -> { data.enforceInterface(DESCRIPTOR); deviceRestart(); reply.writeNoException(); return true; }
            case TRANSACTION_buzzerLongCall -> { data.enforceInterface(DESCRIPTOR); buzzerLongCall(); reply.writeNoException(); return true; }
            case TRANSACTION_controllerPower -> { data.enforceInterface(DESCRIPTOR); controllerPower(data.readInt()!=0); reply.writeNoException(); return true; }
            case TRANSACTION_getDeviceInitialData -> { data.enforceInterface(DESCRIPTOR); getDeviceInitialData(); reply.writeNoException(); return true; }
            // The int is read before the String, so a sender must write value first and data
            // second.
            case TRANSACTION_closeFactoryMode -> { data.enforceInterface(DESCRIPTOR); closeFactoryMode(data.readInt(), data.readString()); reply.writeNoException(); return true; }
            case TRANSACTION_sendControlCmd -> { data.enforceInterface(DESCRIPTOR); sendControlCmd(data.readInt(), data.readString()); reply.writeNoException(); return true; }
            // Answers the framework's descriptor query with DESCRIPTOR, without checking an
            // interface token and without an exception marker.
            case INTERFACE_TRANSACTION -> { reply.writeString(DESCRIPTOR); return true; }
        }
        // Any code not listed, including numbers outside 1 to 33, goes to Binder's default
        // handling.
        return super.onTransact(code, data, reply, flags);
    }
}
