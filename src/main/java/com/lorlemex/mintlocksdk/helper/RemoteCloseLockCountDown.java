/*
 * Watches a remotely opened lock for closing. Each tick builds a state request for the lock and
 * parses it; when the reply is unsuccessful and carries no object, it cancels itself through the
 * helper's field and reports false with a null entity. RemoteOpenLockCountDown starts it with 60 *
 * 60 * 10000 = 36,000,000 ms (ten hours) and a 3000 ms interval. onFinish does nothing.
 */
package com.lorlemex.mintlocksdk.helper;

import android.os.CountDownTimer;

import com.lorlemex.mintlocksdk.request.LockRequestFactory;
import com.lorlemex.mintlocksdk.helper.entity.SingleResult;
import com.lorlemex.mintlocksdk.helper.entity.TravelEntity;
import com.lorlemex.mintlocksdk.util.JsonUtils;

class RemoteCloseLockCountDown extends CountDownTimer {
    private String lockNumber;
    final MintLockHelper helper;

    RemoteCloseLockCountDown(MintLockHelper helper, long millisInFuture, long countDownInterval, String lockNo) {
        super(millisInFuture, countDownInterval);
        this.helper = helper;
        this.lockNumber = lockNo;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        String request = LockRequestFactory.createRemoteStateRequest(lockNumber);
        RemoteCloseTravelType resultType = new RemoteCloseTravelType(this);
        SingleResult<TravelEntity> result = JsonUtils.fromJsonWithToken(request, resultType);
        if (result != null) {
            // Both conditions must hold: a failed reply that still carries an object, or any
            // successful reply, keeps the polling going.
            if (!result.IsSuccess && result.ResObject == null) {
                //取消倒计时
                if (helper.mRemoteCloseLockCountDown != null) {
                    // This cancels through the helper field, which RemoteOpenLockCountDown set to
                    // this instance when it started it.
                    helper.mRemoteCloseLockCountDown.cancel();
                }
                //回调异常结果
                helper.remoteOpenLockStateCallback(false, null);
            }
        }
    }

    @Override
    public void onFinish() {
    }
}
