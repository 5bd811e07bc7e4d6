/*
 * Snapshot of a running rental: order ids, bike number, start time, status, payment and time used.
 */
package com.dc.tuer.bean.notificationbean;

public class BicycleRunBean  {

    public int orderId;
    public String orderNo;
    public String no;
    public String startTime;
    public int orderStatus;
    public String addTime;
    public double payMoney;
    public int useTime;
    public int payStatus;
}
