/*
 * Public fields naming a lock, user and secret key, plus longitude and latitude.
 */
package com.lorlemex.mintlocksdk.helper.entity;

public class RemoteToggleLock {
    public String LockNumber;
    public String UserInfoGuid;
    public String SecretKey;
    public double Longitude;
    public double Latitude;
}
