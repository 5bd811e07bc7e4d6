package com.melrono.net;

/**
 * 请求回调,在主线程按顺序调用:onRawData、onTranslateJson、onResponseListener;失败时只调用onErrorListener。
 * T为解析类型(由实现类的类型参数得到,String则为原文)
 */
public interface Listener<T, R1, R2> {

    void onRawData(Request r, byte[] data);

    void onTranslateJson(Request r, String json);

    void onResponseListener(Request r, T result, R1 result2, R2 result3);

    /**
     * 网络或解析失败
     */
    void onErrorListener(Request r, String error);
}
