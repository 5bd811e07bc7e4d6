/*
 * Checks and takes apart device frames: bytes 0 and 1 hold the 'g','t' header, byte 2 a length,
 * byte 3 the command code, data starts at index 4, and the last byte is an XOR checksum over the
 * command and data. Each isCommand* method repeats the header and minimum-length test before
 * reading byte 3, so it accepts raw input. getCommandCode and extractPayload index without checks,
 * so callers must pass a frame long enough for the indexes used. describeStatus maps a status byte
 * to a user-facing message.
 */
package com.lorlemex.mintlocksdk.util;

/**
 * 协议工具
 */

public class ProtocolUtils {

    /**
     * 空？
     *
     * @param data 字节数组
     *
     * @return
     */
    public static boolean isEmpty(byte[] data) {
        // Treats null and zero length alike; reverseRange relies on this check.
        return data == null || data.length == 0;
    }

    /**
     * 校验帧：以 0x67,0x74 ('g','t') 开头，长度至少为5；
     * 字节2为0时取字节3作为校验值，否则对从下标3开始的(字节2+1)个字节异或，
     * 结果需等于最后一个字节
     *
     * @param result
     *
     * @return true-参数合法
     */
    public static boolean verifyChecksum(byte[] result) {
        if (result == null || result.length < 5) {
            return false;
        }
        if (result[0] != 0x67 || result[1] != 0x74) {
            return false;
        }
        byte resultSum;
        // With a non-zero byte 2, XORs byte 2 + 1 bytes from index 3: {67 74 01 41 05 44} gives
        // 0x41 ^ 0x05 = 0x44, equal to the last byte, so it returns true.
        if (result[2] != 0x00) {
            byte[] data = ByteUtils.subBytes(result, 3, result[2] + 1);
            // subBytes returns null when the declared length runs past the end of the array, which
            // rejects the frame.
            if (data == null) {
                return false;
            }
            resultSum = ByteUtils.XorChecksumEx(data);
        } else {
            // With no data the command byte alone is the expected checksum, so {67 74 00 41 41}
            // passes.
            resultSum = result[3];
        }
        if (resultSum == result[result.length - 1]) {
            return true;
        } else {
            return false;
        }
    }

    // 获取返回的命令字节
    public static byte getCommandCode(byte[] result) {
        // No length check: the array must have at least four bytes.
        return result[3];
    }

    // 判断是否为W指令
    public static boolean isCommandW(byte[] result) {
        // Fewer than five bytes or a wrong header returns false before byte 3 is read; the other
        // isCommand* methods use the same guard.
        if (result == null || result.length < 5 || result[0] != 0x67 || result[1] != 0x74) {
            return false;
        }
        return result[3] == CMD_W;
    }

    // 判断是否为X指令
    public static boolean isCommandX(byte[] result) {
        if (result == null || result.length < 5 || result[0] != 0x67 || result[1] != 0x74) {
            return false;
        }
        return result[3] == CMD_X;
    }

    // 判断是否为F指令
    public static boolean isCommandF(byte[] result) {
        if (result == null || result.length < 5 || result[0] != 0x67 || result[1] != 0x74) {
            return false;
        }
        return result[3] == CMD_F;
    }

    // 判断是否为A指令
    public static boolean isCommandA(byte[] result) {
        if (result == null || result.length < 5 || result[0] != 0x67 || result[1] != 0x74) {
            return false;
        }
        return result[3] == CMD_A;
    }

    public static boolean isCommandBacktick(byte[] result) {
        if (result == null || result.length < 5 || result[0] != 0x67 || result[1] != 0x74) {
            return false;
        }
        return result[3] == CMD_BACKTICK;
    }

    /**
     * 判断是否为长度为6、以 'gt' 开头、命令字为0x60且字节4为6的帧
     */
    public static boolean isBacktickFrameLen6(byte[] result) {
        // Requires exactly six bytes, so a longer frame with the same command and byte 4 fails.
        if (result == null || result.length != 6) {
            return false;
        }
        if (result[0] != 0x67 || result[1] != 0x74) {
            return false;
        }
        if (result[3] != CMD_BACKTICK) {
            return false;
        }
        return result[4] == 6;
    }

    /**
     * 判断帧头是否为 'gt'
     *
     * @param result
     *
     * @return
     */
    public static boolean isGtHeader(byte[] result) {
        if (result == null || result.length < 5) {
            return false;
        }
        if (result[0] != 0x67 || result[1] != 0x74) {
            return false;
        }
        return true;
    }

    /**
     * 取出从下标4开始、长度为字节2所示的数据内容
     *
     * @param result
     *
     * @return
     */
    public static byte[] extractPayload(byte[] result) {
        // Reads byte 2 as a signed length through byteToInt and copies that many bytes from index
        // 4; a length running past the end gives null.
        return ByteUtils.subBytes(result, 4, ByteUtils.byteToInt(result[2]));
    }

    /**
     * 根据错误码返回错误信息
     */
    public static String describeStatus(byte[] result) {
        String errorMsg = PROTOCOL_ERROR_MSG;
        byte code = 0;
        // Only index 0 is read; a whole frame would start with 0x67 and fall through to the
        // default message.
        if (result != null && result.length > 0) {
            code = result[0];
        }
        switch (code) {
            case 0:
                errorMsg = "正常";
                break;
            case 1:
                errorMsg = "锁已开";
                break;
            case 2:
                errorMsg = "电量不足";
                break;
            case 3:
                errorMsg = "加密验证失败";
                break;
            case 4:
                errorMsg = "内存空间不足";
                break;
            case 5:
                errorMsg = "格式错误";
                break;
            case 6:
                errorMsg = "没有权限";
                break;
            case 7:
                errorMsg = "flash写入失败";
                break;
            case 8:
                errorMsg = "数据空";
                break;
            // Codes outside 0 to 8 give PROTOCOL_ERROR_MSG.
            default:
                errorMsg = PROTOCOL_ERROR_MSG;
                break;
        }
        return errorMsg;
    }

    /* 协议异常提示 */
    public static final String PROTOCOL_ERROR_MSG = "协议异常";

    /* 发送失败提示 */
    public static final String SEND_FAILED_MSG = "发送失败，请稍等或重启蓝牙";

    /* 命令字 'B' */
    public static final byte CMD_B = 0x42;

    /* 命令字 'F' */
    public static final byte CMD_F = 0x46;

    /* 命令字 'G' */
    public static final byte CMD_G = 0x47;

    /* 命令字 'M' */
    public static final byte CMD_M = 0x4D;

    /* 命令字 'P' */
    public static final byte CMD_P = 0x50;

    /* 命令字 'S' */
    public static final byte CMD_S = 0x53;

    /* 命令字 'T' */
    public static final byte CMD_T = 0x54;

    /* 命令字 'U' */
    public static final byte CMD_U = 0x55;

    /* 命令字 'V' */
    public static final byte CMD_V = 0x56;

    /* 命令字 'W' */
    public static final byte CMD_W = 0x57;

    /* 命令字 'X' */
    public static final byte CMD_X = 0x58;

    /* 命令字 'Y' */
    public static final int CMD_Y = 0x59;

    /* 命令字 'Z' */
    public static final int CMD_Z = 0x5A;

    /**
     * Command code 0x60, the ASCII backtick, tested by isCommandBacktick and isBacktickFrameLen6.
     */
    public static final byte CMD_BACKTICK = 0x60;

    /**
     * Command code 0x41 ('A'), tested by isCommandA.
     */
    public static final byte CMD_A = 0x41;

    /**
     * Command code 0x5C, the ASCII backslash.
     */
    public static final byte CMD_BACKSLASH = 0x5C;
}
