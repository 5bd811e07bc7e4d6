/*
 * Holds two sets of integer codes for the lock, one for connection states and one for errors. Each
 * set has a formatter that turns a code into a Chinese label, and any code outside its own set
 * gets "未知状态". LockController compares these constants with the status and error ints from the
 * lock SDK's callbacks, and OpenLockActivity formats connection events with connectStatusFormat.
 */
package com.dc.tuer.lock;

/**
 * The class is final and every member is static, so it is used only through its constants and
 * static methods.
 */
public final class LockCodeFormat {

    /**
     * These values are compared directly with the SDK's connection status ints. They must keep
     * their numbers, or the CONNECTED checks in LockController stop matching.
     */
    public interface ConnectCode {
        int DISCONNECT = -1;
        int CONNECTED = 1;
        int RECONNECT = 2;
        int CONNECT_EXCEPTION = 3;
        int CONNECT_SERVER_EXCEPTION = 4;
        int OPEN_NOTIFY_EXCEPTION = 5;
        int CONNECT_TIME_OUT = 6;
    }

    /**
     * Works through a switch with one label per ConnectCode. For example, 0 is not a ConnectCode,
     * so connectStatusFormat(0) falls to the default and returns "未知状态".
     */
    public static String connectStatusFormat(int code) {
        String text;
        switch (code) {
            case ConnectCode.CONNECT_EXCEPTION:
                text = "连接异常";
                break;

            case ConnectCode.CONNECT_SERVER_EXCEPTION:
                text = "发现服务异常";
                break;

            case ConnectCode.CONNECT_TIME_OUT:
                text = "连接超时";
                break;

            case ConnectCode.CONNECTED:
                text = "连接成功";
                break;

            case ConnectCode.DISCONNECT:
                text = "断开";
                break;

            case ConnectCode.OPEN_NOTIFY_EXCEPTION:
                text = "开通主动通知异常";
                break;

            case ConnectCode.RECONNECT:
                text = "重连";
                break;
            default:
                text = "未知状态";
                break;

        }
        return text;
    }

    /**
     * NORMAL is 0 and every failure is negative, numbered from -1000 to -1016 with no gaps.
     * SCAN_DEVICE_ERROR is compared against the SDK's error callback value.
     */
    public interface ErrorCode {
        int NORMAL = 0;
        int DEVICE_UNSUPPORTED_BLUE = -1000;
        int DEVICE_DISABLE_BLUE = -1001;
        int LOCK_OPENED = -1002;
        int POWER_LOW = -1003;
        int PW_VERIFY_FAILURE = -1004;
        int MEMORY_FULL = -1005;
        int FORMAT_ERROR = -1006;
        int PERMISSION_DENIED = -1007;
        int WRITE_FLASH_ERROR = -1008;
        int DATA_EMPTY = -1009;
        int GET_LOCK_STATUS_ERROR = -1010;
        int GET_SECRET_ERROR = -1011;
        int OPEN_LOCK_ERROR = -1012;
        int GET_TRANSACTION_ERROR = -1013;
        int SCAN_DEVICE_ERROR = -1014;
        int REMOTE_OPEN_LOCK_ERROR = -1015;
        int REMOTE_OPEN_LOCK_TIME_OUT = -1016;

    }

    /**
     * Each ErrorCode has its own label, so codeFormat(-1014) returns "未扫描到设备". The two sets of
     * codes share no values, so passing a connection code here, as in codeFormat(1), also gives
     * "未知状态".
     */
    public static String codeFormat(int code) {
        String text;
        switch (code) {
            case ErrorCode.DATA_EMPTY:
                text = "数据空";
                break;
            case ErrorCode.DEVICE_DISABLE_BLUE:
                text = "当前蓝牙未开启";
                break;
            case ErrorCode.DEVICE_UNSUPPORTED_BLUE:
                text = "当前设备不支持蓝牙";
                break;
            case ErrorCode.FORMAT_ERROR:
                text = "格式错误";
                break;
            case ErrorCode.LOCK_OPENED:
                text = "锁已开";
                break;
            case ErrorCode.MEMORY_FULL:
                text = "内存空间不足";
                break;
            case ErrorCode.POWER_LOW:
                text = "电量不足";
                break;
            case ErrorCode.PW_VERIFY_FAILURE:
                text = "加密验证失败";
                break;
            case ErrorCode.PERMISSION_DENIED:
                text = "没有权限";
                break;
            case ErrorCode.WRITE_FLASH_ERROR:
                text = "flash 写入失败";
                break;
            case ErrorCode.GET_LOCK_STATUS_ERROR:
                text = "获取车锁当前状态失败";
                break;
            case ErrorCode.GET_SECRET_ERROR:
                text = "获取秘钥失败";
                break;
            case ErrorCode.OPEN_LOCK_ERROR:
                text = "开锁失败";
                break;
            case ErrorCode.GET_TRANSACTION_ERROR:
                text = "获取交易记录失败";
                break;
            case ErrorCode.SCAN_DEVICE_ERROR:
                text = "未扫描到设备";
                break;
            case ErrorCode.REMOTE_OPEN_LOCK_ERROR:
                text = "远程开锁接口请求失败";
                break;
            case ErrorCode.REMOTE_OPEN_LOCK_TIME_OUT:
                text = "远程开锁超时";
                break;
            case ErrorCode.NORMAL:
                text = "正常";
                break;
            default:
                text = "未知状态";
                break;
        }

        return text;
    }
}
