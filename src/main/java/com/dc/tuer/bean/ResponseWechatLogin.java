/*
 * Maps the WeChat OAuth token reply; a success fills the token fields, while an error reply fills
 * only errcode and errmsg.
 */
package com.dc.tuer.bean;

public class ResponseWechatLogin {

    /**
     * {"access_token":"ACCESS_TOKEN",
     "expires_in":7200,
     "refresh_token":"REFRESH_TOKEN",
     "openid":"OPENID",
     "scope":"SCOPE"}
     */
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
    /**
     * 错误返回样例：{"errcode":40029,"errmsg":"invalid code"}
     */
    public String errcode;
    public String errmsg;
}
