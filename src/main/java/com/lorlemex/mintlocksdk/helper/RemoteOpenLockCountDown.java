/*
 * Polls the lock's remote state after remoteOpenLock succeeds, every 1000 ms over 20000 ms as
 * remoteOpenLock sets it. The first successful reply cancels the countdown, reports true with the
 * travel object, and starts RemoteCloseLockCountDown to watch for the close. If no tick succeeds
 * before time runs out, onFinish reports ERROR_CODE_REMOTE_OPEN_LOCK_TIMEOUT.
 */
package com.lorlemex.mintlocksdk.helper;

import android.os.CountDownTimer;

import com.lorlemex.mintlocksdk.request.LockRequestFactory;
import com.lorlemex.mintlocksdk.helper.entity.SingleResult;
import com.lorlemex.mintlocksdk.helper.entity.TravelEntity;
import com.lorlemex.mintlocksdk.util.JsonUtils;

class RemoteOpenLockCountDown extends CountDownTimer {
    private String lockNumber;
    final MintLockHelper helper;

    RemoteOpenLockCountDown(MintLockHelper helper, long millisInFuture, long countDownInterval, String lockNo) {
        super(millisInFuture, countDownInterval);
        this.helper = helper;
        this.lockNumber = lockNo;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        String request = LockRequestFactory.createRemoteStateRequest(lockNumber);
        RemoteOpenTravelType resultType = new RemoteOpenTravelType(this);
        SingleResult<TravelEntity> result = JsonUtils.fromJsonWithToken(request, resultType);
        if (result != null) {
            if (result.IsSuccess) {
                //取消倒计时
                if (helper.mRemoteOpenLockCountDown != null) {
                    // CountDownTimer.cancel stops onFinish from being called, so no timeout error
                    // follows a successful open.
                    helper.mRemoteOpenLockCountDown.cancel();
                }
                //回调结果
                helper.remoteOpenLockStateCallback(true, result.ResObject);

                //启动远程关锁倒计时
                helper.mRemoteCloseLockCountDown = new RemoteCloseLockCountDown(helper, 60 * 60 * 10000, 3000, lockNumber);
                helper.mRemoteCloseLockCountDown.start();
            }
        }
    }

    @Override
    public void onFinish() {
        //远程开锁超时
        helper.errorCallback(MErrorCode.ERROR_CODE_REMOTE_OPEN_LOCK_TIMEOUT);
    }
}
