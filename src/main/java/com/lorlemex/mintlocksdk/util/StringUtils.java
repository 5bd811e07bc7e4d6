/*
 * Small string helpers: two-decimal formatting, scan status messages, emptiness and length checks,
 * taking a nine-character bike id from a device name after "bike:", a string-order version check,
 * and cutting 13-character timestamps to 10.
 */
package com.lorlemex.mintlocksdk.util;

import java.text.DecimalFormat;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 格式化字符串，保留两位小数
     *
     * @param value
     *
     * @return
     */
    public static String formatTwoDecimals(final double value) {
        // Uses the shared "0.00" pattern with DecimalFormat's default half-even rounding, so 1.5
        // gives "1.50" and 0.125 gives "0.12"; the decimal separator follows the default locale.
        return decimalFormat.format(value);
    }

    /**
     * 获取scan错误信息
     *
     * @param code
     *
     * @return
     */
    public static String getScanStatusMessage(int code) {
        // Unlisted codes keep this default, the same text as -1.
        String message = "开启扫描失败";
        switch (code) {
            case 1:
                message = "扫描已经开启";
                break;
            case 2:
                message = "应用注册蓝牙异常";
                break;
            case 3:
                message = "蓝牙内部异常";
                break;
            case 4:
                message = "蓝牙功能不支持";
                break;
            case -1:
                message = "开启扫描失败";
                break;
            case -2:
                message = "重启扫描";
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(final String string) {
        // Only null or "" count as empty; a string of spaces does not.
        return string == null || string.equalsIgnoreCase(EMPTY);
    }

    /**
     * 判断字符串的长度，是否是为期望的数量
     */
    public static boolean hasLength(final String string, final int amount) {
        return string != null && string.length() == amount;
    }

    /**
     * 判断字符串是否包含另一个字符串，忽略大小写
     *
     * @param text
     * @return
     */
    public static boolean containsIgnoreCase(final String text, final String match) {
        // Both arguments must be non-null; an empty match always returns true.
        return text.toUpperCase()
                .contains(match.toUpperCase());
    }

    /**
     * 转化广播中的 bikeId
     *
     * @param deviceName
     *
     * @return
     */
    public static String extractBikeId(final String deviceName) {
        String bikeId = EMPTY;
        if (!isEmpty(deviceName) && deviceName.contains(PREFIX)) {
            // Takes the 9 characters after the first "bike:", e.g. "bike:123456789xyz" →
            // "123456789". Without the prefix, or with a tail shorter than 9, it gives "".
            final String head = deviceName.substring(deviceName.indexOf(PREFIX) + PREFIX.length());
            if (head.length() >= 9) {
                bikeId = head.substring(0, 9);
            }
        }

        return bikeId;
    }

    /**
     * 查询版本号是否不小于 1154（按字符串比较）。
     *
     * @return 是否
     */
    public static boolean isAtLeast1154(final String version) {
        // Compares character by character, not numerically: "1200" passes, "1100" fails, and a
        // null version throws.
        return "1154".compareTo(version) <= 0;
    }

    /**
     * 长度为13的时间戳截取前10位，其余原样返回
     * 
     * @param timestamp
     *
     * @return
     */
    public static String truncateTo10(final String timestamp) {
        // Only exactly 13 characters are cut, so "1234567890123" becomes "1234567890"; any other
        // length is returned as is.
        if (timestamp.length() == 13) {
            return timestamp.substring(0, 10);
        }
        return timestamp;
    }

    /**
     * One formatter shared by every formatTwoDecimals call.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private static final String PREFIX = "bike:";

    private static final String EMPTY = "";
}
