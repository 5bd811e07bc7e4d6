/*
 * Event carrying one connection status int, which is set at construction.
 */
package com.dc.tuer.lock;

public class EventLockConnectStatusChanged {
    private int mConnectStatus;

    public EventLockConnectStatusChanged(int status){
        mConnectStatus = status;
    }

    public int getConnectStatus() {
        return mConnectStatus;
    }
}
