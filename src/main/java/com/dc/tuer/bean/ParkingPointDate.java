package com.dc.tuer.bean;

import java.io.Serializable;

public class ParkingPointDate implements Serializable {


    /**
     * pointId : 1
     * name : 起点车停靠点(中间)
     * lat : 30.265208
     * lng : 120.180508
     * distance : 151m
     */

    public int  pointId;
    public String name;
    public double lat;
    public double lng;
    /**
     * distance is display text with its unit, e.g. "151m", not a number.
     */
    public String distance;
}
