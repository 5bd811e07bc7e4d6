/*
 * Gson TypeToken that captures SingleResult<EncryptBean> so getEncryptionKeyAndOpen can parse the
 * encryption reply into that generic type.
 */
package com.lorlemex.mintlocksdk.helper;

import com.google.gson.reflect.TypeToken;
import com.lorlemex.mintlocksdk.helper.entity.EncryptBean;
import com.lorlemex.mintlocksdk.helper.entity.SingleResult;

class EncryptBeanType extends TypeToken<SingleResult<EncryptBean>> {
    final MintLockHelper helper;

    EncryptBeanType(MintLockHelper helper) {
        this.helper = helper;
    }
}
