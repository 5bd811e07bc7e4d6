package com.dc.tuer.lock;

import android.Manifest;
import android.widget.Button;
import android.widget.TextView;

import com.dc.tuer.R;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.me.activity.LoginActivity;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.app.FastActivity;
import com.melrono.utils.N;

@ContentView(R.layout.act_open_lock)
public class OpenLockActivity extends FastActivity {

    @Bind(R.id.status)
    TextView mConnectStatus;
    @Bind(R.id.btn1)
    Button mLockStatusBt;
    LockController mLockController;

    @Override
    protected void alreadyPrepared() {
        mLockController = LockController.getInstance();
    }

    /**
     * A signed-out user goes to login. Otherwise asks for permissions, then opens a fixed device
     * code with the user's phone. The loading dialog is shown only when the open goes ahead, and
     * stays until an open-state event or a connection status other than connected dismisses it.
     */
    @Bind(R.id.btn1)
    private void openLock() {
        if (!UserManager.getInstance().isLogin()) {
            startActivity(LoginActivity.class);
            return;
        }
        mPermissionHelper.requestPermission(this, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION}
                , new Runnable() {
                    @Override
                    public void run() {
                        if (mLockController.openLock(OpenLockActivity.this, UserManager.getInstance().getUser().mobile,"4e6d3439d"))
                            loading("开锁中...");
                    }
                }
                , new Runnable() {
                    @Override
                    public void run() {
                        N.showShort(OpenLockActivity.this, "请开启对应权限");
                    }
                });
    }

    @Event
    private void eLockStateChanged(EventLockOpenStatusChanged event) {
        // The button is disabled while the lock reports open and enabled again after it reports
        // closed.
        mLockStatusBt.setEnabled(!event.isOpenOrClose());
        dismissLoading();
    }

    @Event
    private void eLockConnectStateChanged(EventLockConnectStatusChanged event) {
        // Every connection status change is shown as text, including codes the formatter does not
        // know.
        mConnectStatus.setText(LockCodeFormat.connectStatusFormat(event.getConnectStatus()));
        if (event.getConnectStatus() != LockCodeFormat.ConnectCode.CONNECTED) dismissLoading();
    }


}
