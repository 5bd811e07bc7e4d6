package com.lorlemex.mintlocksdk.util;

/**
 * Connection state shared across the SDK, and the control command ('\', 0x5C) types. A control
 * frame's first payload byte is its type; replies carry the same type back.
 */
public class ControlUtils {

    /* 连接状态 */
    public static boolean connected = false;

    /* 当前连接的设备地址 */
    public static String deviceAddress = "";

    /* 控制类型：重启 */
    public static final byte TYPE_RESTART = 0x01;

    /* 控制类型：蜂鸣器长鸣 */
    public static final byte TYPE_BUZZER = 0x02;

    /* 控制类型：控制器电源 */
    public static final byte TYPE_CONTROLLER_POWER = 0x03;

    /* 控制类型：工厂模式 */
    public static final byte TYPE_FACTORY_MODE = 0x04;

    /**
     * The control code sent with controlCallback is the type byte read unsigned, so a command's
     * code equals the number it was sent with.
     */
    public static int toControlCode(byte type) {
        return type & 0xFF;
    }
}
