/*
 * Plain serializable holder for one latitude and longitude pair.
 */
package com.dc.tuer.bean;

import java.io.Serializable;

public  class MLatLng implements Serializable{
    public  double latitude;  //详细纬度
    public  double longitude; //详细经度
}
