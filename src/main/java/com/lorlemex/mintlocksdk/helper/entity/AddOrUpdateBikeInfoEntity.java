/*
 * Holds bike and lock data; the constructor sets only the MAC, number, secret key and check-in
 * key, leaving the encryption fields, timestamp and TradeNo null or zero until assigned directly.
 */
package com.lorlemex.mintlocksdk.helper.entity;

public class AddOrUpdateBikeInfoEntity {
    public String CheckInKey;//签到密钥
    public String EncryptionInfo;//加密信息
    public int EncryptionKey;//加密密钥
    public String Mac;//Mac地址
    public String Number;//锁号
    public String SecretKey;//锁密钥
    public String TimesStamp;//时间戳
    public String TradeNo;

    public AddOrUpdateBikeInfoEntity(String mac, String number, String secretKey, String checkInKey) {
        Mac = mac;
        Number = number;
        SecretKey = secretKey;
        CheckInKey = checkInKey;
    }
}
