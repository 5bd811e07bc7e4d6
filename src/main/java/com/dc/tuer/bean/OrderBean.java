package com.dc.tuer.bean;

import java.io.Serializable;
import java.math.BigDecimal;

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
     * payMoney keeps the amount as the server wrote it, fractional or whole (e.g. 1.2 or 4).
     */
    public BigDecimal payMoney;
    public int payStatus;
}
