package com.dc.tuer.bean;

import java.io.Serializable;

public class OrderBean  implements Serializable{


    /**
     * orderNo : 2018041215463478731
     * useTime : 3
     * payMoney : 1
     * payStatus : 1
     */

    public String orderNo;
    public String title;
    public String no;
    public String startTime;
    public String endTime;
    public int useTime;
    /**
     * payMoney is an int here, unlike the double used in OrderEndBean and BicycleOrderRunBean.
     */
    public int payMoney;
    public int payStatus;
}
