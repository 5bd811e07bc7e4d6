/*
 * Pairs an order identifier, kept as a string, with the bicycle's id and number.
 */
package com.dc.tuer.bean;

import java.io.Serializable;

public class CarOrderBean implements Serializable{


    /**
     * orderId : 2018041215296501781
     * bicycleId : 1
     */

    public String orderId;
    public int bicycleId;
    public String no;
}
