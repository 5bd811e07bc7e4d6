package com.lorlemex.mintlocksdk.helper;

/**
 * Error codes
 *
 */
public class MErrorCode {
    /**
     * no error
     */
    public static final int ERROR_CODE_NORMAL = 0;
    /**
     * ble unsupported
     */
    public static final int ERROR_CODE_NOT_SUPPORT_BLE = -1000;
    /**
     * ble not open
     */
    public static final int ERROR_CODE_BLE_NOT_OPENED = -1001;
    /**
     * Lock opened
     */
    public static final int ERROR_CODE_LOCK_IS_OPENED = -1002;
    /**
     * Power is not enough
     */
    public static final int ERROR_CODE_POWER_IS_NOT_ENOUGH = -1003;
    /**
     * vertify encryption failure
     */
    public static final int ERROR_CODE_VERIFY_ENCRYPTION_FAILURE = -1004;
    /**
     * insufficient memory space
     */
    public static final int ERROR_CODE_INSUFFICIENT_MEMORY_SPACE = -1005;
    /**
     * format error
     */
    public static final int ERROR_CODE_FORMAT_ERROR = -1006;
    /**
     * not have permission
     */
    public static final int ERROR_CODE_NOT_HAVE_PERMISSION = -1007;
    /**
     * flash write failure
     */
    public static final int ERROR_CODE_FLASH_WRITE_FAILURE = -1008;
    /**
     * null data
     */
    public static final int ERROR_CODE_NULL_DATA = -1009;
    /**
     * get lock state failure
     */
    public static final int ERROR_CODE_GET_LOCK_STATE_FAILURE = -1010;
    /**
     * get secret key failure
     */
    public static final int ERROR_CODE_GET_SECRET_KEY_FAILURE = -1011;
    /**
     * open lock failure
     */
    public static final int ERROR_CODE_OPEN_LOCK_FAILURE = -1012;

    /**
     * get record failure
     */
    public static final int ERROR_CODE_GET_RECORD_FAILURE = -1013;

    /**
     * device not found
     */
    public static final int ERROR_CODE_DEVICE_NOT_FOUND = -1014;

    /**
     * remote open lock failure
     */
    public static final int ERROR_CODE_REMOTE_OPEN_LOCK_FAILURE = -1015;
    /**
     * remote open lock timeout
     */
    public static final int ERROR_CODE_REMOTE_OPEN_LOCK_TIMEOUT = -1016;
}
