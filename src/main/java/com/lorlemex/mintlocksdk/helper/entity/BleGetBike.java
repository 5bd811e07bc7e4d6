/*
 * Plain holder for bike status values: five strings plus an integer msgCount, all public, set by
 * the constructor and reassignable afterwards.
 */
package com.lorlemex.mintlocksdk.helper.entity;

public class BleGetBike {
    public String version;
    public String lockState;
    public String keySerial;
    public String vol;
    public int msgCount;
    public String mac;

    public BleGetBike(String version, String lockState, String keySerial, String vol, int msgCount, String mac) {
        this.version = version;
        this.lockState = lockState;
        this.keySerial = keySerial;
        this.vol = vol;
        this.msgCount = msgCount;
        this.mac = mac;
    }
}
