package com.baidu.location;

/**
 * Stand-in for a Baidu location fix; LocationClient fills it. Address fields stay null when the
 * geocoder has no answer.
 */
public class BDLocation {
    double latitude;
    double longitude;
    float radius;
    String city;
    String cityCode;
    String province;
    String addrStr;
    String locationDescribe;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProvince() {
        return province;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
