/*
 * Gson TypeToken that captures SingleResult<RemoteToggleLock> so remoteOpenLock can parse the
 * toggle reply into that generic type.
 */
package com.lorlemex.mintlocksdk.helper;

import com.google.gson.reflect.TypeToken;
import com.lorlemex.mintlocksdk.helper.entity.RemoteToggleLock;
import com.lorlemex.mintlocksdk.helper.entity.SingleResult;

class RemoteToggleLockType extends TypeToken<SingleResult<RemoteToggleLock>> {
    final MintLockHelper helper;

    RemoteToggleLockType(MintLockHelper helper) {
        this.helper = helper;
    }
}
