/*
 * Summarises a finished ride: order and bicycle identifiers, start and end times, the amount
 * charged and time used, and the parking points where the ride began and ended.
 */
package com.dc.tuer.bean;

public class OrderEndBean  {

    /**
     * orderId : 12
     * orderNo : 2018041521560404701
     * bicycleId : 1
     * payMoney : 1.2
     * useTime : 2
     * fromPoint : {"pointId":1,"name":"起点车停靠点(中间)","lat":30.265208,"lng":120.180508,"distance":"151m"}
     * toPoint : {"pointId":1,"name":"起点车停靠点(中间)","lat":30.265208,"lng":120.180508,"distance":"151m"}
     */

    public int orderId;
    public String orderNo;
    public int bicycleId;
    public String no;
    public String title;
    public String startTime;
    public String endTime;
    /**
     * A double, so fractional amounts such as the sample's 1.2 are kept.
     */
    public double payMoney;
    public int useTime;
    public ParkingPointDate fromPoint;
    public ParkingPointDate toPoint;
}
