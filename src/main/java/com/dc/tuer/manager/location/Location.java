/*
 * Holds one stored location record whose field initialisers supply the default coordinates, city,
 * province, code and address. Its fixed primary key 1 keeps every save on the same row, and clone
 * gives a shallow copy.
 */
package com.dc.tuer.manager.location;

import com.melrono.annotation.Database;

/**
 * 地理位置内容，默认设为杭州
 */
public class Location implements Cloneable{
    @Database(keyPrimary = true)
    private final int id=1;
    public Double latitude=30.292678;
    public Double longitude=120.036981;
    public String cityName="杭州市";
    public String locaCityName="杭州市";
    public String province="浙江省";
    public String cityCode="310000";
    public String detailAddress="浙江省杭州市西湖区浙大紫金港校区";



    /**
     * 浅拷贝
     */
    @Override
    protected Location clone() throws CloneNotSupportedException {
        return (Location) super.clone();
    }
}
