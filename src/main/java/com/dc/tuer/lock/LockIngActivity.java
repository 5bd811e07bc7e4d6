/*
 * Shows a countdown set to 7000, then asks for Bluetooth and fine-location permission. Once
 * granted, it has the shared LockController open the device named by idcode, using the user's
 * mobile number. The first open-state event ends the screen: an open shows a success toast, and a
 * close sends another open request before finishing.
 */
package com.dc.tuer.lock;

import android.Manifest;

import com.dc.tuer.R;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.ToastUtil;
import com.dc.tuer.util.widget.CountDownProgressLock;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;
import com.melrono.utils.N;

@ContentView(R.layout.act_unlock)
public class LockIngActivity extends FastActivity {
    public static final String ARG_IDCODE_STRING = "idcode";
    @Bind(R.id.countdownProgress)
    CountDownProgressLock countDownProgressLock;
    LockController mLockController;
    @LocalData(ARG_IDCODE_STRING)
    String idcode;


    @Override
    protected void alreadyPrepared() {
        // This is the shared singleton whose callbacks send the lock events that this activity's
        // @Event methods receive.
        mLockController = LockController.getInstance();
        countDownProgressLock.setCountdownTime(7000);
        countDownProgressLock.startCountDownTime(new CountDownProgressLock.OnCountdownFinishListener() {
            @Override
            public void countdownFinished() {
            }
        });
        mPermissionHelper.requestPermission(this, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION}
                , new Runnable() {
                    @Override
                    public void run() {
                        // getUser().mobile is read without a null check, so a user must be logged
                        // in before this screen opens.
                        mLockController.openLock(LockIngActivity.this, UserManager.getInstance().getUser().mobile, idcode);
                    }
                }
                , new Runnable() {
                    @Override
                    public void run() {
                        N.showShort(LockIngActivity.this, "请开启对应权限");
                    }
                });
    }

    @Event
    private void eLockStateChanged(EventLockOpenStatusChanged event) {
        if (event.isOpenOrClose()) {
            ToastUtil.showToast("开锁成功");
        }else {
            // The boolean that openLock returns is not checked here, and finish runs right after
            // either branch.
            mLockController.openLock(this, UserManager.getInstance().getUser().mobile, idcode);
        }
        finish();
    }

    @Event
    private void eLockConnectStateChanged(EventLockConnectStatusChanged event) {

    }

    /**
     * 关闭
     */
    @Bind(R.id.iv_end)
    private void fin() {
        finish();
    }
}
