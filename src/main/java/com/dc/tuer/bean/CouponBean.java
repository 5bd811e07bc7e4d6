/*
 * Describes one user coupon from the server: its kind, face value, start and end times, status and
 * minimum spend.
 */
package com.dc.tuer.bean;

import java.io.Serializable;

public class CouponBean  implements Serializable{

    /**
     * userCouponId : 1
     * type : 1
     * category : 1
     * name : 优惠券1
     * price : 1
     * status : 1
     * minPrice : 10
     */
    public int userCouponId;
    public int type;
    public int category;
    public String name;
    public int price;
    public int sTime;
    public int eTime;
    public int status;
    public int minPrice;
    /**
     * Client-side selection flag that starts false and is not in the server sample.
     */
    public boolean isCheck = false;
    }
