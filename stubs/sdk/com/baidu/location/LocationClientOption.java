package com.baidu.location;

/**
 * Stand-in for the Baidu location options. The coordinate type, GPS, mode and direction settings
 * steer a positioning engine that the stand-in hands to the host's providers, so they are taken
 * and not used.
 */
public class LocationClientOption {
    int scanSpan;
    boolean needAddress;
    boolean needDescribe;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needDescribe = need;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setNeedDeviceDirect(boolean need) {
    }
}
