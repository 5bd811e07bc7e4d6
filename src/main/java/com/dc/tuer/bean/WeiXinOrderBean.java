package com.dc.tuer.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat unified-order reply; every field goes unchanged into the WeChat pay request.
 */
public class WeiXinOrderBean {

    /**
     * appid, partnerid, prepayid, package ("Sign=WXPay"), noncestr, timestamp (seconds), sign
     */
    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * "package" is a Java keyword, hence the name.
     */
    @SerializedName("package")
    public String packageX;
    public String noncestr;
    public String timestamp;
    public String sign;
}
