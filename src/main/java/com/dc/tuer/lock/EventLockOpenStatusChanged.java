/*
 * Event carrying whether the lock was reported open (true) or closed (false).
 */
package com.dc.tuer.lock;

public class EventLockOpenStatusChanged {
    private boolean mOpenOrClose;

    public EventLockOpenStatusChanged(boolean openOrClose){
        mOpenOrClose = openOrClose;
    }

    public boolean isOpenOrClose() {
        return mOpenOrClose;
    }
}
