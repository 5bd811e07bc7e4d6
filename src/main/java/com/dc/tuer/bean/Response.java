/*
 * Generic envelope around server replies: the payload in data, plus message, status, login and
 * admin flags, a record total and per-field error messages.
 */
package com.dc.tuer.bean;

import com.google.gson.internal.LinkedHashTreeMap;

/**
 * 服务器最外层包裹的数据模型
 */
public class Response<T> {
    public T data;
    public String msg;
    public String cId;
    public int status;
    public int iTotalRecords;
    public boolean success;
    public boolean isLogin;
    public boolean isAdmin;
    public LinkedHashTreeMap<String, String> errMsg;
}
