package com.dc.tuer.lock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dc.tuer.application.Myapp;
import com.dc.tuer.lock.LockCodeFormat.ConnectCode;
import com.dc.tuer.lock.LockCodeFormat.ErrorCode;
import com.melrono.app.EventObserver;
import com.melrono.net.NetManager;
import com.melrono.utils.N;
import com.lorlemex.mintlocksdk.helper.MintLockHelper;
import com.lorlemex.mintlocksdk.helper.callback.MCheckBleStateCallback;
import com.lorlemex.mintlocksdk.helper.callback.MCloseLockCallback;
import com.lorlemex.mintlocksdk.helper.callback.MConnectStateChangeCallback;
import com.lorlemex.mintlocksdk.helper.callback.MErrorCallback;
import com.lorlemex.mintlocksdk.helper.callback.MOpenLockCallback;
import com.lorlemex.mintlocksdk.helper.entity.BleGetRecord;

/**
 * Process-wide holder for the lock helper. Its connection and open state are mirrored from the
 * helper's callbacks.
 */
public class LockController {
    private static LockController mOwer;

    private int mCurrConnectState = ConnectCode.DISCONNECT;
    private boolean isApplyOpenLock = false;
    private boolean isLockOpened = false;
    private String mCurrPhone;
    private MintLockHelper mLockHelper;

    public LockController() {
        mLockHelper = MintLockHelper.getInstance();
        // The helper is initialised with the application object, not an activity.
        mLockHelper.init(Myapp.instance);
        registerCallback();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static LockController getInstance() {
        if (mOwer == null)
            mOwer = new LockController();
        return mOwer;
    }

    private void registerCallback() {
        //连接回馈
        mLockHelper.setConnectStateChangeCallback(new MConnectStateChangeCallback() {
            @Override
            public void onConnectStateChange(int status, String mac) {
                EventObserver.getInstance().sendEvent(Myapp.instance, new EventLockConnectStatusChanged(status));
                mCurrConnectState = status;
                // A pending open request is used up by the first CONNECTED callback. The flag is
                // cleared before scheduling, so a later reconnect does not open again. Any other
                // status (timeout, failure, disconnect) ends the pending request without opening.
                if (isApplyOpenLock && status == ConnectCode.CONNECTED) {
                    System.out.println("已连接，尝试开锁");
                    isApplyOpenLock = false;
                    delayOpenLock();
                } else if (status != ConnectCode.CONNECTED) {
                    isApplyOpenLock = false;
                }
            }
        });
        //扫描失败回馈：未找到锁时结束等待中的开锁请求
        mLockHelper.setErrorCallback(new MErrorCallback() {
            @Override
            public void onErrorCallback(int errorCode) {
                if (isApplyOpenLock && errorCode == ErrorCode.SCAN_DEVICE_ERROR) {
                    isApplyOpenLock = false;
                    EventObserver.getInstance().sendEvent(Myapp.instance, new EventLockConnectStatusChanged(ConnectCode.DISCONNECT));
                }
            }
        });
        //开锁回馈
        mLockHelper.setOpenLockCallback(new MOpenLockCallback() {
            @Override
            public void onOpenLockCallback(BleGetRecord bleGetRecord) {
                // The flag is updated before the event goes out, so getLockOpenStatus already
                // reports the new state.
                isLockOpened = true;
                EventObserver.getInstance().sendEvent(Myapp.instance, new EventLockOpenStatusChanged(true));
            }
        });
        //关锁回馈
        mLockHelper.setCloseLockCallback(new MCloseLockCallback() {
            @Override
            public void onCloseLockCallback(BleGetRecord bleGetRecord) {
                isLockOpened = false;
                EventObserver.getInstance().sendEvent(Myapp.instance, new EventLockOpenStatusChanged(false));
            }
        });
    }

    /**
     * While a scan-and-connect for an open is pending, further calls are refused with a toast.
     * When already connected it opens without scanning. Otherwise it marks the request pending,
     * and the open happens in the connection callback. If Bluetooth is off it only shows a toast
     * and sets no flag. Returns whether an open is under way (false when refused).
     */
    public boolean openLock(final Context appContext, String phone, final String deviceCode) {
        if (isApplyOpenLock) {
            N.showShort(appContext, "锁管理器正忙");
            return false;
        }
        // Kept in a field because the delayed open reads it later; each call overwrites it.
        mCurrPhone = phone;
        mLockHelper.checkBleState(new MCheckBleStateCallback() {
            @Override
            public void onBleStateCallback(boolean isEnable, int state) {
                if (isEnable) {
                    if (mCurrConnectState == ConnectCode.CONNECTED)
                        delayOpenLock();
                    else {
                        isApplyOpenLock = true;
                        mLockHelper.scanAndConnect(appContext, deviceCode);
                    }
                } else {
                    N.showShort(appContext, "请开启蓝牙后再试");
                }

            }
        });
        // checkBleState answers at once, so the flags already show whether the open went ahead.
        return isApplyOpenLock || mCurrConnectState == ConnectCode.CONNECTED;
    }

    /**
     * Waits 300 ms on the network pool thread, then calls the helper on the main looper. If the
     * sleep is interrupted, the open still goes ahead.
     */
    private void delayOpenLock() {
        NetManager.sRequestPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println("开始解锁:" + mCurrPhone);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLockHelper.openLock(mCurrPhone, 0, 0);
                    }
                });
            }
        });
    }

    public boolean getLockOpenStatus() {
        return isLockOpened;
    }

    public int getLockConnectStatus() {
        return mCurrConnectState;
    }


}
