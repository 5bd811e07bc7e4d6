/*
 * Callback pair: one reports lock state with a TravelEntity, the other reports request success.
 */
package com.lorlemex.mintlocksdk.helper.callback;

import com.lorlemex.mintlocksdk.helper.entity.TravelEntity;

public interface MRemoteOpenLockCallback {
    public void onLockState(boolean lock, TravelEntity travelEntity);

    public void onRequestSuccess(boolean isSuccess);
}
