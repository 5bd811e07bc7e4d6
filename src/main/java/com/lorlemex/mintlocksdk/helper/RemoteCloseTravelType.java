/*
 * Gson TypeToken for SingleResult<TravelEntity>, used by RemoteCloseLockCountDown to parse the
 * state reply on each tick.
 */
package com.lorlemex.mintlocksdk.helper;

import com.google.gson.reflect.TypeToken;
import com.lorlemex.mintlocksdk.helper.entity.SingleResult;
import com.lorlemex.mintlocksdk.helper.entity.TravelEntity;

class RemoteCloseTravelType extends TypeToken<SingleResult<TravelEntity>> {
    final RemoteCloseLockCountDown countDown;

    RemoteCloseTravelType(RemoteCloseLockCountDown countDown) {
        this.countDown = countDown;
    }
}
