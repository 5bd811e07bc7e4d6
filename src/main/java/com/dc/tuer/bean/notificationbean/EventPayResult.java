package com.dc.tuer.bean.notificationbean;

/**
 * Sent when WeChat answers a payment.
 */
public class EventPayResult {

    private boolean isSuccess;

    public EventPayResult(boolean success) {
        isSuccess = success;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
