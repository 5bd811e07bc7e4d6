package com.melrono.net;

/**
 * 全局回调,每个请求在它自己的Listener之前经过这里(见NetManager.setGlobalListener)
 */
public class GlobalListener {

    /**
     * @param response 解析结果
     * @param data     回复原文
     * @return 交给请求Listener的结果
     */
    public Object onResponseListener(Request r, Object response, Object data) {
        return response;
    }

    /**
     * @return 交给请求Listener的错误信息
     */
    public String onErrorListener(Request r, String text) {
        return text;
    }
}
