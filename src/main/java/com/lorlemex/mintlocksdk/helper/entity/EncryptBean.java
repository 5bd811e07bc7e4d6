/*
 * Holds an encryption key, info and timestamp, named as in AddOrUpdateBikeInfoEntity.
 */
package com.lorlemex.mintlocksdk.helper.entity;

public class EncryptBean {
    public int EncryptionKey;
    public String EncryptionInfo;
    public String TimesStamp;
}
