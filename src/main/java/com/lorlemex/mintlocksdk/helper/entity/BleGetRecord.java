/*
 * Carries one record as eight String fields, including timestamp and index, so any numeric use
 * needs parsing by the caller.
 */
package com.lorlemex.mintlocksdk.helper.entity;

public class BleGetRecord {
    public String phone;
    public String bikeTradeNo;
    public String timestamp;
    public String transType;
    public String mackey;
    public String index;
    /**
     * Cap and Vol are capitalised, unlike the other fields; the constructor's cap and vol
     * parameters land here.
     */
    public String Cap;
    public String Vol;

    public BleGetRecord(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index, String cap, String vol) {
        this.phone = phone;
        this.bikeTradeNo = bikeTradeNo;
        this.timestamp = timestamp;
        this.transType = transType;
        this.mackey = mackey;
        this.index = index;
        Cap = cap;
        Vol = vol;
    }
}
