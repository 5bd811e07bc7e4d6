/*
 * Carries a bike rental order as the server returns it: order number, timing, status and payment
 * fields, the coupon id applied, and the rented bicycle's full record through BicycleInfoBean.
 */
package com.dc.tuer.bean;

import java.io.Serializable;

public class BicycleOrderRunBean implements Serializable {



    /**
     * orderId : 1
     * orderNo : 2018041216417467321
     * endTime :
     * orderStatus : 1
     * payMoney : 1
     * useTime : 0
     * payStatus : 1
     * userCouponId : 0
     * bicycleInfo :
     */

    public int orderId;
    public String orderNo;
    public String title;
    public String tel;
    public String startTime;
    public String endTime;
    public int orderStatus;
    public double payMoney;
    public int useTime;
    public int payStatus;
    public int userCouponId;
    public String addTime;
    public BicycleInfoBean bicycleInfo;

}
