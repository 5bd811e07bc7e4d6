/*
 * Gson TypeToken for SingleResult<TravelEntity>, used by RemoteOpenLockCountDown to parse each
 * state poll reply.
 */
package com.lorlemex.mintlocksdk.helper;

import com.google.gson.reflect.TypeToken;
import com.lorlemex.mintlocksdk.helper.entity.SingleResult;
import com.lorlemex.mintlocksdk.helper.entity.TravelEntity;

class RemoteOpenTravelType extends TypeToken<SingleResult<TravelEntity>> {
    final RemoteOpenLockCountDown countDown;

    RemoteOpenTravelType(RemoteOpenLockCountDown countDown) {
        this.countDown = countDown;
    }
}
