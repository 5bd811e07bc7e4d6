package com.dc.tuer.bean.notificationbean;

/**
 * Sent once a WeChat login code has been exchanged for a token (ResponseWechatLogin); the login
 * screen passes both values on to /oauth/login.
 */
public class EventWechatLogin {

    private String mOpenid;
    private String access_token;

    public EventWechatLogin(String openid, String access_token) {
        mOpenid = openid;
        this.access_token = access_token;
    }

    public String getmOpenid() {
        return mOpenid;
    }

    public String getAccess_token() {
        return access_token;
    }
}
