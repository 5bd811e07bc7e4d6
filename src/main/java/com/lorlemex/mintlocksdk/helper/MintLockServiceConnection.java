/*
 * Binding handler for MintLockHelper's service. On connect it publishes the remote interface in
 * the static bleService and registers the helper's reply callback. On disconnect it unregisters
 * the callback and clears the reference, so checkBleService returns false again and a later init
 * binds afresh.
 */
package com.lorlemex.mintlocksdk.helper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorlemex.mintlocksdk.ipc.RemoteServiceStub;

class MintLockServiceConnection implements ServiceConnection {
    final MintLockHelper helper;

    MintLockServiceConnection(MintLockHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            //绑定服务成功，获取服务接口
            MintLockHelper.bleService = RemoteServiceStub.asInterface(service);
            //回调
            MintLockHelper.bleService.registerCallback(helper.mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // 解绑service
        try {
            if (MintLockHelper.bleService != null) {
                MintLockHelper.bleService.unregisterCallback(helper.mCallback);
                MintLockHelper.bleService = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // The reference is cleared in the failure path too, so the helper never keeps a
            // service whose callback could not be removed.
            MintLockHelper.bleService = null;
        }
    }
}
