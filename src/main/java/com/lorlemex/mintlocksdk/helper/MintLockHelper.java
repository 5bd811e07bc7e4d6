/*
 * Singleton front end of the SDK: it starts and binds a BLE service, sends lock commands through
 * the service's remote interface, and passes replies arriving in MintLockRemoteCallback on to the
 * listeners the app registered. Most commands go out on one shared Timer after 300 or 500 ms, and
 * each new scheduling cancels the old Timer, so a task still waiting is discarded in favour of the
 * newest. Opening is a chain: openLock stores phone and coordinates and queries the state, a
 * closed report leads to a status request, and the bleGetBike reply parses an encryption key and
 * sends the open command. Remote opening instead polls with countdown timers. The service
 * reference and lock flags are static and shared with the tasks and callbacks.
 */
package com.lorlemex.mintlocksdk.helper;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lorlemex.mintlocksdk.BleService;
import com.lorlemex.mintlocksdk.request.LockRequestFactory;
import com.lorlemex.mintlocksdk.helper.callback.MCheckBleStateCallback;
import com.lorlemex.mintlocksdk.helper.callback.MCloseLockCallback;
import com.lorlemex.mintlocksdk.helper.callback.MConnectStateChangeCallback;
import com.lorlemex.mintlocksdk.helper.callback.MErrorCallback;
import com.lorlemex.mintlocksdk.helper.callback.MLockStateCallback;
import com.lorlemex.mintlocksdk.helper.callback.MOpenLockCallback;
import com.lorlemex.mintlocksdk.helper.callback.MRemoteOpenLockCallback;
import com.lorlemex.mintlocksdk.helper.entity.BleGetBike;
import com.lorlemex.mintlocksdk.helper.entity.BleGetRecord;
import com.lorlemex.mintlocksdk.helper.entity.EncryptBean;
import com.lorlemex.mintlocksdk.helper.entity.RemoteToggleLock;
import com.lorlemex.mintlocksdk.helper.entity.SingleResult;
import com.lorlemex.mintlocksdk.helper.entity.TravelEntity;
import com.lorlemex.mintlocksdk.ipc.BleRemoteCallback;
import com.lorlemex.mintlocksdk.ipc.RemoteService;
import com.lorlemex.mintlocksdk.util.JsonUtils;
import com.lorlemex.mintlocksdk.util.ProtocolUtils;
import com.lorlemex.mintlocksdk.util.StringUtils;

import java.util.Timer;

/**
 * @Description: helper类，供调用者使用 运用单例模式
 */
public class MintLockHelper {
    //log显示开关
    public final static boolean isShowLog = true;
    /**
     * Static, so all instances share it; bleStatus sets it to specifyDeviceNo on type 1 and clears
     * it on any other type, and disconnectBle clears it too.
     */
    private static String CURRENT_CONNECT_NAME = "";
    //远程服务
    static RemoteService bleService;
    /**
     * Stays false until the service's bleSupportFeature reply sets it; while false, checkBleState
     * reports ERROR_CODE_NOT_SUPPORT_BLE without asking the service.
     */
    static boolean isSupportFeature = false;
    /**
     * Set false by the CMD_B reply and back to true when a state report is false; it decides
     * whether a false report means the lock has just closed.
     */
    static boolean lockIsClosed = true;
    //延时发送命令的定时器
    private Timer getTimer;
    //回调
    private MOpenLockCallback mOpenLockCallback;
    private MCloseLockCallback mCloseLockCallback;
    private MConnectStateChangeCallback mConnectStateChangeCallback;
    private MErrorCallback mErrorCallback;
    private MLockStateCallback mLockStateCallback;

    /**
     * One listener receives both the request outcome through onRequestSuccess and the later open
     * or close state through onLockState.
     */
    private MRemoteOpenLockCallback mRemoteOpenLockCallback;

    //远程开锁倒计时
    RemoteOpenLockCountDown mRemoteOpenLockCountDown;
    /**
     * Created by RemoteOpenLockCountDown after a successful open; the field is package-visible so
     * that countdown can start it and it can cancel itself.
     */
    RemoteCloseLockCountDown mRemoteCloseLockCountDown;

    /**
     * Both stay 0 until openLock stores the caller's position; GetLockStatusTask reads them when
     * it sends the status request.
     */
    double longitude = 0;
    double latitude = 0;

    /**
     * Null until openLock is called; the open command and the bleGetBike reply both read it.
     */
    String phone;

    /**
     * Holds the number passed to scanAndConnect at the moment a scan result matched; bleStatus
     * copies it into CURRENT_CONNECT_NAME on connect.
     */
    String specifyDeviceNo;

    /**
     * queryLockState sets it to true and openLock sets it to false; the state reply reads it, so
     * the call made last decides how any pending reply is handled.
     */
    boolean queryOnly = true;

    //绑定服务
    private ServiceConnection mConn = new MintLockServiceConnection(this);

    //远程服务回调
    BleRemoteCallback mCallback = new MintLockRemoteCallback(this);

    //初始化
    public void init(Context context) {
        //启动并绑定服务
        initService(context);
    }

    //检查蓝牙状态
    public void checkBleState(MCheckBleStateCallback bleStateCallback) {
        // The callback hears false with ERROR_CODE_NOT_SUPPORT_BLE when the feature flag is unset
        // or the remote call throws, false with ERROR_CODE_BLE_NOT_OPENED when BLE is off, and
        // true with ERROR_CODE_NORMAL otherwise.
        try {
            if (isSupportFeature) {
                if (!bleService.isBleEnable()) {
                    if (bleStateCallback != null) {
                        bleStateCallback.onBleStateCallback(false, MErrorCode.ERROR_CODE_BLE_NOT_OPENED);
                    }
                } else {
                    bleStateCallback.onBleStateCallback(true, MErrorCode.ERROR_CODE_NORMAL);
                }
            } else {
                bleStateCallback.onBleStateCallback(false, MErrorCode.ERROR_CODE_NOT_SUPPORT_BLE);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            bleStateCallback.onBleStateCallback(false, MErrorCode.ERROR_CODE_NOT_SUPPORT_BLE);
        }
    }

    //查询锁的电源状态
    public void queryLockState() {
        // Set before scheduling, so the reply handler only reports the state and does not go on
        // with the open chain.
        queryOnly = true;
        if (checkBleService()) {
            //0.3秒后发送获取锁状态的请求
            if (getTimer != null) {
                // Timer.cancel throws away a task still waiting on the old timer, so a command
                // scheduled less than 300 ms earlier never runs.
                getTimer.cancel();
                getTimer = null;
            }
            getTimer = new Timer();
            getTimer.schedule(new QueryLockStateTask(this), 300);
        }
    }

    //断开蓝牙 移除锁名字
    public void disconnectBle() {
        // The name is cleared right away, so getCurrentConnectName is already empty for the 500 ms
        // before the service is told to disconnect.
        clearCurrentLockName();
        if (getTimer != null) {
            getTimer.cancel();
            getTimer = null;
        }
        getTimer = new Timer();
        // This uses the shared getTimer, so any command scheduled on it within the next 500 ms
        // cancels this disconnect.
        getTimer.schedule(new DisconnectLockTask(this), 500);
    }

    //关闭工厂模式
    private void closeFactoryMode(int mode, String info) {
        if (checkBleService()) {
            try {
                bleService.closeFactoryMode(mode, info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //本地服务回调
    final void bleCmdReplyCallback(int cmd) {
        // Only the open reply (CMD_B) is acted on: the lock is marked open, so a later false state
        // report is read as closing, and the record is fetched 300 ms later.
        switch (cmd) {
            case ProtocolUtils.CMD_B: //开锁
                lockIsClosed = false;
                getLockRecord();
                break;
            default:
                break;
        }
    }

    /**
     * The two switches are independent, so one failure can raise two errors: a message that maps
     * to ERROR_CODE_POWER_IS_NOT_ENOUGH on CMD_B reports that code and then
     * ERROR_CODE_OPEN_LOCK_FAILURE.
     */
    final void bleError(int cmd, String msg) {
        switch (msg) {
            case "flash写入失败":
                errorCallback(MErrorCode.ERROR_CODE_FLASH_WRITE_FAILURE);
                break;
            case "数据空":
                errorCallback(MErrorCode.ERROR_CODE_NULL_DATA);
                break;
            case "格式错误":
                errorCallback(MErrorCode.ERROR_CODE_FORMAT_ERROR);
                break;
            case "内存空间不足":
                errorCallback(MErrorCode.ERROR_CODE_INSUFFICIENT_MEMORY_SPACE);
                break;
            case "没有权限":
                errorCallback(MErrorCode.ERROR_CODE_NOT_HAVE_PERMISSION);
                break;
            case "加密验证失败":
                errorCallback(MErrorCode.ERROR_CODE_VERIFY_ENCRYPTION_FAILURE);
                break;
            case "锁已开":
                errorCallback(MErrorCode.ERROR_CODE_LOCK_IS_OPENED);
                break;
            case "电量不足":
                errorCallback(MErrorCode.ERROR_CODE_POWER_IS_NOT_ENOUGH);
                break;
            default:
                break;
        }
        // A message or command that no case matches adds nothing, so an unknown command with an
        // unknown message reports no error at all.
        switch (cmd) {
            case ProtocolUtils.CMD_P:
                errorCallback(MErrorCode.ERROR_CODE_GET_LOCK_STATE_FAILURE);
                break;
            case ProtocolUtils.CMD_B:
                errorCallback(MErrorCode.ERROR_CODE_OPEN_LOCK_FAILURE);
                break;
            case ProtocolUtils.CMD_A:
                errorCallback(MErrorCode.ERROR_CODE_GET_SECRET_KEY_FAILURE);
                break;
            case ProtocolUtils.CMD_F:
                errorCallback(MErrorCode.ERROR_CODE_GET_RECORD_FAILURE);
                break;
            default:
                break;
        }
    }

    //远程开锁状态回调
    final void remoteOpenLockStateCallback(boolean isOpen, TravelEntity travelEntity) {
        // RemoteCloseLockCountDown calls this with false and a null entity when a state reply
        // fails and carries no object, so listeners must allow a null entity.
        if (mRemoteOpenLockCallback != null) {
            mRemoteOpenLockCallback.onLockState(isOpen, travelEntity);
        }
    }

    //本地服务回调
    final void openLockCallback(BleGetRecord bleGetRecord) {
        // MintLockRemoteCallback calls this for records whose transaction type is "00".
        if (mOpenLockCallback != null) {
            mOpenLockCallback.onOpenLockCallback(bleGetRecord);
        }
    }

    /**
     * Called for records of type "01"; the same record is then deleted on the service by its trade
     * number.
     */
    final void closeLockCallback(BleGetRecord bleGetRecord) {
        if (mCloseLockCallback != null) {
            mCloseLockCallback.onCloseLockCallback(bleGetRecord);
        }
    }

    /**
     * The listener gets every status the service reports, while bleStatus itself treats only type
     * 1 as connected.
     */
    final void connectStateChangeCallback(int state, String msg) {
        if (mConnectStateChangeCallback != null) {
            mConnectStateChangeCallback.onConnectStateChange(state, msg);
        }
    }

    /**
     * Every SDK error code passes through here; with no listener set, the error is dropped.
     */
    final void errorCallback(int errorCode) {
        if (mErrorCallback != null) {
            mErrorCallback.onErrorCallback(errorCode);
        }
    }

    final void lockStateCallback(boolean available, int electricNO) {
        if (mLockStateCallback != null) {
            mLockStateCallback.onLockStateCallback(available, electricNO);
        }
    }

    //获取蓝牙是否可用
    public boolean getBleEnable() {
        // Returns false before the service is bound and when the remote call fails.
        boolean isAvailable = false;
        try {
            // The && short-circuits, so no remote call is made while the service is unbound, and
            // false is returned.
            isAvailable = checkBleService() && bleService.isBleEnable();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    //扫描设备并连接
    public void scanAndConnect(Context context, String deviceNo) {
        // When BLE is off or the service is not bound, the method returns without scanning or
        // reporting any error.
        if (getBleEnable()) {
            //连接(或不同的锁)前，断开原有蓝牙连接
            if (!TextUtils.isEmpty(getCurrentConnectName())) {
                // Only the saved name is cleared at once; the disconnect itself goes out 500 ms
                // later on the shared timer.
                disconnectBle();
            }
            // The scan runs for 20000 ms: a matching result triggers connectDevice, and a scan
            // with no match ends in ERROR_CODE_DEVICE_NOT_FOUND.
            FastBleHelper.getBleManager(context).scanDevice(new BleScanCallback(this, 20000, deviceNo, context));
        }

    }

    /**
     * The stored value is the device number requested when the lock connected, not the name the
     * lock advertised.
     */
    public String getCurrentConnectName() {
        return CURRENT_CONNECT_NAME;
    }

    /**
     * Public, but within these files only bleStatus calls it, on a type 1 status.
     */
    public void saveCurrentLockName(String keyNo) {
        CURRENT_CONNECT_NAME = keyNo;
    }

    public void clearCurrentLockName() {
        CURRENT_CONNECT_NAME = "";
    }

    //连接
    final void connectDevice(Context context, String mac) {
        // The scan is cancelled first, then the connect is queued 500 ms later on the shared
        // timer, which also replaces any command still pending.
        FastBleHelper.getBleManager(context).cancelScan();
        if (getTimer != null) {
            getTimer.cancel();
            getTimer = null;
        }
        getTimer = new Timer();
        getTimer.schedule(new ConnectLockTask(this, mac), 500);
    }

    /**
     * Called after a close record arrives, with that record's trade number.
     */
    final void delBikeLockRecord(String lockNo) {
        if (checkBleService()) {
            try {
                bleService.delLockRecord(lockNo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void initService(Context context) {
        // bleService is set only in onServiceConnected, so a second init that comes before the
        // binding completes starts and binds the service again.
        if (bleService == null) {
            //开启service、并进行绑定
            Intent intent = new Intent(context, BleService.class);
            // On Android a service started with startService keeps running independently of this
            // binding until it is stopped.
            context.startService(intent);
            context.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        }
    }

    private boolean checkBleService() {
        // True once MintLockServiceConnection has published the remote interface, and false again
        // after onServiceDisconnected.
        return bleService != null;
    }

    //交互
    //获取设备初始信息
    private void getDeviceInitData() {
        if (checkBleService()) {
            try {
                bleService.getDeviceInitialData();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //开锁
    private void openLock(int timeStamp, String info, int masterCard) {
        // The phone number is the one stored by the public openLock, not a parameter here.
        if (checkBleService()) {
            try {
                bleService.openLock(phone, timeStamp, info, masterCard);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The encryption request string is parsed as SingleResult<EncryptBean>. A null parse reports
     * nothing, IsSuccess false reports ERROR_CODE_GET_SECRET_KEY_FAILURE, and success sends the
     * open command.
     */
    final void getEncryptionKeyAndOpen(String phone, BleGetBike bleGetBike) {
        String request = LockRequestFactory.createEncryptRequest(phone, bleGetBike);
        EncryptBeanType resultType = new EncryptBeanType(this);
        SingleResult<EncryptBean> result = JsonUtils.fromJsonWithToken(request, resultType);
        if (result != null) {
            if (result.IsSuccess) {
                int timeStamp;
                if (result.ResObject.TimesStamp != null) {
                    // Both branches pass a decimal string through truncateTo10 before
                    // Integer.parseInt; the fallback uses the device clock in milliseconds.
                    // parseInt throws NumberFormatException if the result is not a valid int.
                    timeStamp = Integer.parseInt(StringUtils.truncateTo10(result.ResObject.TimesStamp));
                } else {
                    timeStamp = Integer.parseInt(StringUtils.truncateTo10(String.valueOf(System.currentTimeMillis())));
                }
                // The EncryptionKey from the reply is passed to openLock as its masterCard
                // argument.
                int encryptionKey = result.ResObject.EncryptionKey;
                String encryptionInfo = result.ResObject.EncryptionInfo;
                openLock(timeStamp, encryptionInfo, encryptionKey);
            } else {
                errorCallback(MErrorCode.ERROR_CODE_GET_SECRET_KEY_FAILURE);
            }
        }
    }

    //写命令
    private void sendControlCmd(int cmd, String info) {
        if (checkBleService()) {
            try {
                bleService.sendControlCmd(cmd, info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when the lock connects. Timeline from the type 1 status at t: sendMrWu is sent at
     * about t+300 ms, and its task then schedules sendMrWu1 for about t+600 ms.
     */
    final void sendMrWu() {
        if (checkBleService()) {
            //0.3秒后发送sendMrWu，随后发送sendMrWu1
            if (getTimer != null) {
                getTimer.cancel();
                getTimer = null;
            }
            getTimer = new Timer();
            getTimer.schedule(new SendMrWuTask(this), 300);
        }
    }

    /**
     * This runs on the timer thread inside SendMrWuTask; cancelling the timer that is running that
     * task does not stop it, because Timer.cancel lets the current task finish.
     */
    final void sendMrWu1() {
        if (checkBleService()) {
            //0.3秒后发送sendMrWu1
            if (getTimer != null) {
                getTimer.cancel();
                getTimer = null;
            }
            getTimer = new Timer();
            getTimer.schedule(new SendMrWu1Task(this), 300);
        }
    }

    //获取锁状态
    final void getLockStatus() {
        // Reached only from the state reply, when the lock is flagged closed and queryOnly is
        // false, which is the openLock path.
        if (checkBleService()) {
            //0.3秒后获取锁状态
            if (getTimer != null) {
                getTimer.cancel();
                getTimer = null;
            }
            getTimer = new Timer();
            getTimer.schedule(new GetLockStatusTask(this), 300);
        }
    }


    //获取锁记录
    final void getLockRecord() {
        // Two callers: the open reply (CMD_B) and the state reply that detects a close; both take
        // the same 300 ms delay.
        if (checkBleService()) {
            //0.3秒后发送获取锁记录
            if (getTimer != null) {
                getTimer.cancel();
                getTimer = null;
            }
            getTimer = new Timer();
            getTimer.schedule(new GetLockRecordTask(this), 300);
        }
    }

    //远程开锁请求回调
    private void remoteOpenLockRequestCallback(boolean available) {
        // Reports true only when the remote toggle reply parsed with IsSuccess; a null parse never
        // reaches this method.
        if (mRemoteOpenLockCallback != null) {
            mRemoteOpenLockCallback.onRequestSuccess(available);
        }
    }

    //开锁：记录手机号和位置后查询锁状态
    public void openLock(String phone, double longitude, double latitude) {
        // Stored before the query because later replies read them: the coordinates in
        // GetLockStatusTask and the phone in bleGetBike and the open command.
        this.longitude = longitude;
        this.latitude = latitude;
        this.phone = phone;
        // Schedules the same state query as queryLockState, but with queryOnly false, so a closed
        // report carries on to getLockStatus.
        queryLockStateOpen();
    }

    //远程开锁
    public void remoteOpenLock(String phone, String lockNumber, double longitude, double latitude) {
        // The toggle request is parsed as SingleResult<RemoteToggleLock>; a null result reports
        // nothing at all.
        String request = LockRequestFactory.createRemoteToggleRequest(phone, lockNumber, longitude, latitude);
        RemoteToggleLockType resultType = new RemoteToggleLockType(this);
        SingleResult<RemoteToggleLock> result = JsonUtils.fromJsonWithToken(request, resultType);
        if (result != null) {
            if (result.IsSuccess) {
                //启动倒计时,20秒
                mRemoteOpenLockCountDown = new RemoteOpenLockCountDown(this, 20 * 1000, 1000, lockNumber);
                mRemoteOpenLockCountDown.start();

                remoteOpenLockRequestCallback(true);
            } else {
                //回调结果
                remoteOpenLockRequestCallback(false);
                // A failed request fires both the request callback with false and the error
                // callback.
                errorCallback(MErrorCode.ERROR_CODE_REMOTE_OPEN_LOCK_FAILURE);
            }
        }
    }

    //查询锁的电源状态
    private void queryLockStateOpen() {
        // False here makes the state reply handler continue toward the open command when the lock
        // reports closed.
        queryOnly = false;
        if (checkBleService()) {
            //0.3秒后发送获取锁状态的请求
            if (getTimer != null) {
                getTimer.cancel();
                getTimer = null;
            }
            getTimer = new Timer();
            getTimer.schedule(new QueryLockStateOpenTask(this), 300);
        }
    }

    //设置开锁回调
    public void setOpenLockCallback(MOpenLockCallback mOpenLockCallback) {
        // Each setter replaces the single listener of its kind; passing null silences that event,
        // because every dispatcher checks for null.
        this.mOpenLockCallback = mOpenLockCallback;
    }

    //设置关锁回调
    public void setCloseLockCallback(MCloseLockCallback mCloseLockCallback) {
        this.mCloseLockCallback = mCloseLockCallback;
    }

    //设置连接状态改变回调
    public void setConnectStateChangeCallback(MConnectStateChangeCallback mConnectStateChangeCallback) {
        this.mConnectStateChangeCallback = mConnectStateChangeCallback;
    }

    //设置错误回调
    public void setErrorCallback(MErrorCallback mErrorCallback) {
        this.mErrorCallback = mErrorCallback;
    }

    //设置电量回调
    public void setLockStateCallback(MLockStateCallback mLockStateCallback) {
        this.mLockStateCallback = mLockStateCallback;
    }

    public void setRemoteOpenLockCallback(MRemoteOpenLockCallback mRemoteOpenLockCallback) {
        this.mRemoteOpenLockCallback = mRemoteOpenLockCallback;
    }

    /**
     * JVM class initialization creates INSTANCE once, on the first call to getInstance, which
     * loads this holder class.
     */
    static class MintLockHelperInstance {
        static final MintLockHelper INSTANCE = new MintLockHelper();

        private MintLockHelperInstance() {
        }
    }

    public static MintLockHelper getInstance() {
        return MintLockHelperInstance.INSTANCE;
    }
}
