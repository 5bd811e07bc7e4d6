/*
 * Throttles clicks across the app: a call within 1000 ms of the last accepted click returns false
 * and leaves that time unchanged.
 */
package com.dc.tuer.util;

public class NoDoubleClick {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;
    public static boolean isNotDoubleClick() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // For example, with a click accepted at 5000 ms, a call at 5600 is rejected and one at
        // 6000 is accepted.
        if (0 < timeD && timeD < MIN_CLICK_DELAY_TIME) {
            flag = false;
        } else {
            lastClickTime = currentTime;
        }
        return flag;
    }
}
