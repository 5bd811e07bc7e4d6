/*
 * Summary of one scenic spot: id, name, city, image, address, longitude and latitude.
 */
package com.dc.tuer.bean;

import java.io.Serializable;

public class SpotBean  implements Serializable{


    /**
     * spotId : 1
     * city : 黄山市
     * address : 黄山市
     * lng : 117.286494
     * lat : 29.522952
     */

    public int spotId;
    public String name;
    public String city;
    public String image;
    public String address;
    public double lng;
    public double lat;
}
