/*
 * Public-field record of one travel entry, tying a lock and user to start and end times and
 * coordinates.
 */
package com.lorlemex.mintlocksdk.helper.entity;

public class TravelEntity {
    public String MyTravelGuid;
    public String TradeNo;
    public String UserInfoGuid;
    public String LockNumber;
    public String LockGuid;
    public double StartLongitude;
    public double StartLatitude;
    /**
     * These are typed Object, unlike the double start coordinates, so callers must check or cast
     * them before doing arithmetic.
     */
    public Object EndLongitude;
    public Object EndLatitude;
    public String StartTime;
    public String EndTime;
    public int CyclingMode;
    public String CreateTime;
    public Object CreateBy;
    public Object UpdateTime;
    public Object UpdateBy;
    public boolean IsDeleted;
    public Object Status;


}
