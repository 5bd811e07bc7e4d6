/*
 * Holds one bicycle's record as the server sends it: identifiers and numbers, battery charge,
 * price, a numeric status with its display text, and the parking point and scenic spot it belongs
 * to. The point's name and coordinates are nested in PointInfoBean.
 */
package com.dc.tuer.bean;

import java.io.Serializable;

public class BicycleInfoBean  implements Serializable{

    /**
     * bicycleId : 1
     * power : 87
     * totalPower : 35
     * price : 10
     * status : 0
     * statusName : 在线
     * pointId : 1
     * spotId : 1
     * pointInfo : {"name":"景区1车停靠点(中间)","lng":120.179521,"lat":30.265238}
     */

    public int bicycleId;
    public String no;
    public String name;
    public String boardNo;
    public String batteryNo;
    public int power;
    public int totalPower;
    public String price;
    /**
     * Numeric status code; statusName carries the matching text to show.
     */
    public int status;
    public String statusName;
    public int pointId;
    public int spotId;
    public PointInfoBean pointInfo;
    public String frameNo;

    public class PointInfoBean  implements Serializable{
        /**
         * name : 景区1车停靠点(中间)
         * lng : 120.179521
         * lat : 30.265238
         */

        public String name;
        public double lng;
        public double lat;
    }
}
