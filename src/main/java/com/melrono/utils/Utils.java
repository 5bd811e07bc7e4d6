package com.melrono.utils;

import java.util.regex.Pattern;

public class Utils {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * 中国大陆手机号:1开头的11位数字
     */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }
}
