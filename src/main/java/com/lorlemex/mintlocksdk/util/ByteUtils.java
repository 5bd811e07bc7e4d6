/*
 * Converts between bytes, hex text, numbers and GBK-encoded strings, and offers padding, slicing,
 * joining and XOR-checksum helpers used to build and read device frames. Hex decoding has two
 * routes: hexToBytes(String) parses each pair with Integer.parseInt, while the sized hexToBytes
 * and hexStringToBytesEven decode characters by hand. Several array helpers catch exceptions and
 * return null or a zero-filled fallback array instead of throwing, so callers must check results.
 * The padding helpers either left-pad with '0' or right-pad with 'F' or spaces, and cut over-long
 * input to its leading characters.
 */
package com.lorlemex.mintlocksdk.util;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 字节工具类
 */

public class ByteUtils {

    private static final String TAG = ByteUtils.class.getSimpleName();

    /**
     * 整型转换为字节
     *
     * @param i 整数类型
     *
     * @return 字节
     */
    public static byte intToByte(int i) {
        // Formats the value as hex, left-pads it to two digits and decodes that pair, so 10
        // becomes "a", then "0a", then 0x0A.
        return hexToBytes(padWithZeros(Integer.toHexString(i), 2))[0];
    }

    /**
     * 字节转换为16进制字符串
     *
     * @param b 字节
     *
     * @return 16进制字符串
     */
    public static String byteToHex(byte b) {
        // Masking with 0xFF stops sign extension, so (byte) 0xFE yields "fe" rather than eight
        // digits; a one-digit result gets a leading zero, so 5 gives "05".
        String strHex = Integer.toHexString(b & 0xFF);
        return strHex.length() == 1 ? "0" + strHex : strHex;
    }

    /**
     * 字节数组转换为16进制字符串
     *
     * @param bytes 字节数组
     *
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder strHexAll = new StringBuilder("");
        // Output is lowercase, two digits per byte, with no separators; an empty array yields an
        // empty string.
        for (byte b : bytes) {
            String strHex = byteToHex(b);
            strHexAll.append(strHex);
        }
        return strHexAll.toString().trim();
    }

    /**
     * 字节数组转16进制字符串，每4个字节以空格分隔
     *
     * @param bytes 字节
     *
     * @return 16进制字符串
     */
    public static String bytesToKeycode(byte[] bytes) {
        StringBuilder strHexAll = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            String strHex = byteToHex(bytes[i]);
            strHexAll.append(strHex);
            //每4个字节后面加上空格
            if ((i + 1) % 4 == 0) {
                strHexAll.append(" ");
            }
        }
        // trim drops the space added after the last group when the length is a multiple of four;
        // six bytes give, for example, "aabbccdd eeff".
        return strHexAll.toString().trim();
    }

    /**
     * byte,byte 拼接数组
     *
     * @param first  第一个字节
     * @param second 第二个字节
     *
     * @return byte数组
     */
    public static byte[] combineBytes(byte first, byte second) {
        byte[] data = new byte[2];
        data[0] = first;
        data[1] = second;
        return data;
    }

    /**
     * 前置拼接单个字节
     *
     * @param dest 字节
     * @param src  源字节数组
     *
     * @return 新的字节数组
     */
    public static byte[] prependByte(byte dest, byte[] src) {
        // The result holds dest at index 0 followed by all of src; a failed copy makes the method
        // return null instead of throwing.
        byte[] data = new byte[src.length + 1];
        try {
            data[0] = dest;
            System.arraycopy(src, 0, data, 1, src.length);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * double转为固定长度的字符串字节数组，不足前面补0，超出截断
     *
     * @param number 数值
     * @param size   要转换的字节数组大小
     *
     * @return 字节数组
     */
    public static byte[] doubleToBytes(double number, int size) {
        // String.valueOf uses Java's double formatting, so 12.5 gives "12.5" and large values
        // switch to exponent form such as "1.0E7"; the characters of that text, not a binary
        // encoding, become the bytes.
        String digits = String.valueOf(number);
        // Pads on the left with '0' or cuts from the right: 12.5 with size 6 gives "0012.5", and
        // 123.456 with size 5 gives "123.4".
        if (digits.length() < size) {
            int fitSize = size - digits.length();
            for (int i = 0; i < fitSize; i++) {
                digits = "0" + digits;
            }
        } else if (digits.length() > size) {
            digits = digits.substring(0, size);
        }
        return digits.getBytes();
    }

    /**
     * 整数按大端顺序转为指定长度的字节数组，取低位字节
     *
     * @param value 整数值
     * @param size  目标字节数组大小。
     *
     * @return 字节数组
     */
    public static byte[] intToBytes(int value, int size) {
        // size must be between 0 and 4, because the copy starts at index 4 - size of a four-byte
        // buffer and a larger size reads a negative index and throws.
        byte[] result = new byte[size];
        byte[] bytes = new byte[4];
        // Fills the buffer most significant byte first: 0x01020304 becomes {01, 02, 03, 04}, and
        // size 2 keeps the low pair {03, 04}.
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (value >> (24 - i * 8));
        }
        for (int i = 0; i < size; i++) {
            result[i] = bytes[4 - size + i];
        }
        return result;
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hex 16进制字符串
     *
     * @return bytes数组
     */
    public static byte[] hexToBytes(String hex) {
        byte[] result;
        try {
            // Strips every "0x" and every space before decoding, so "0x1A 2B" becomes "1A2B" and
            // then {0x1A, 0x2B}.
            hex = hex.replaceAll("0x", "")
                    .replaceAll(" ", "");
            int len = hex.length();
            // len / 2 drops an unpaired final character, so "ABC" decodes only "AB".
            result = new byte[len / 2];
            for (int i = 0; i < result.length; i++) {
                // The two substrings join into the pair at 2i and 2i+1; parseInt in base 16
                // accepts either case and throws on other characters, which the catch turns into a
                // one-byte zero array.
                result[i] = (byte) Integer.parseInt(
                        hex.substring(2 * i, 2 * i + 1) + hex.substring(2 * i + 1, 2 * i + 1 + 1)
                        , 16);
            }
        } catch (Exception e) {
            e.printStackTrace();
            /* 抛出异常默认给一个 */
            result = new byte[1];
            LogUtils.logError("^^^^^:" + e.toString());
        }
        return result;
    }

    /**
     * 固定长度的16进制字符串转字节
     *
     * @param hexs 16进制字符串
     * @param size 字节素组大小
     *
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexs, int size) {
        // size counts hex characters, not bytes: the text is left-padded with '0' or cut from the
        // right to size characters, so "ABC" with size 6 becomes "000ABC" and then {0x00, 0x0A,
        // 0xBC}.
        String hex = hexs;
        if (hex.length() < size) {
            int fitSize = size - hex.length();
            for (int i = 0; i < fitSize; i++) {
                hex = "0" + hex;
            }
        } else if (hex.length() > size) {
            hex = hex.substring(0, size);
        }
        return hexStringToBytesEven(hex);
    }

    /**
     * 字节数组拼接单个字节
     *
     * @param src  字节数组
     * @param dest 字节
     *
     * @return 字节数组
     */
    public static byte[] appendByte(byte[] src, byte dest) {
        // The result is src with dest stored at index src.length; a failed copy returns null.
        byte[] data = new byte[src.length + 1];
        try {
            System.arraycopy(src, 0, data, 0, src.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        data[src.length] = dest;
        return data;
    }

    /**
     * 获取源字节数组中，从下标[position]开始的长度为[len]的子数组
     *
     * @param src      字节数组
     * @param position 下表位置
     * @param len      复制的长度
     *
     * @return 字节数组
     */
    public static byte[] subBytes(byte[] src, int position, int len) {
        byte[] data;
        try {
            // Allocation and copy both sit inside the try, so a null src, a negative len or a
            // range past the end of src returns null rather than throwing; verifyChecksum relies
            // on that null.
            data = new byte[len];
            System.arraycopy(src, position, data, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * 字节数组拼接字节数组
     *
     * @param src  源字节数组
     * @param dest 目的字节数组
     *
     * @return 字节数组
     */
    public static byte[] concatBytes(byte[] src, byte[] dest) {
        // Both arrays must be non-null, since their lengths are read before the try; the result is
        // src followed by dest.
        byte[] data = new byte[src.length + dest.length];
        try {
            System.arraycopy(src, 0, data, 0, src.length);
            System.arraycopy(dest, 0, data, src.length, dest.length);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * 字节转整型
     *
     * @param b 字节
     *
     * @return 整形
     */
    public static int byteToInt(byte b) {
        // Widening keeps the sign, so (byte) 0x80 gives -128, not 128; extractPayload passes this
        // value to subBytes as a length.
        return b;
    }

    /**
     * 随机函数
     *
     * @param max 上限
     *
     * @return 整型
     */
    public static int randomInt(int max) {
        // Returns 0 up to max - 1; Random.nextInt throws IllegalArgumentException when max is zero
        // or negative.
        return new Random().nextInt(max);
    }

    /**
     * 将10进制数字符串转换为16进制数字符串
     *
     * @param numStr String 10进制数字符串
     *
     * @return String 16进制数字符串
     */
    public static String decimalToHex(String numStr) {
        Long num = 0L;
        try {
            // Long.valueOf accepts an optional sign, so "255" gives "ff" and "-1" gives
            // "ffffffffffffffff"; text that isn't a decimal long, null included, gives "".
            num = Long.valueOf(numStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
        return Long.toHexString(num);
    }

    /*
     * 如果字符串不足长度，前面补0
     */
    public static String padWithZeros(String str, int len) {
        String tStr = str;
        // Pads on the left with '0' up to len; a longer string keeps its first len characters, so
        // "7" with 3 gives "007" and "12345" with 3 gives "123".
        if (tStr.length() < len) {
            int fitLen = len - tStr.length();
            for (int i = 0; i < fitLen; i++) {
                tStr = "0" + tStr;
            }
        } else if (tStr.length() > len) {
            tStr = tStr.substring(0, len);
            return tStr;
        }
        return tStr;
    }

    /**
     * 按照位置反转字节数组
     *
     * @param data   源字节数组
     * @param offset 偏移的位置
     * @param len    长度
     *
     * @return 反转后的字节
     */
    public static byte[] reverseRange(byte[] data, int offset, int len) {
        // Null, empty or non-positive len returns the same array object, not a copy.
        if (ProtocolUtils.isEmpty(data) || len <= 0) {
            return data;
        }
        byte[] newData = new byte[len];
        // Walks from the last index of the range back towards offset, so {1, 2, 3, 4, 5} with
        // offset 1 and len 3 gives {4, 3, 2}; offset + len must not exceed data.length or data[i]
        // throws.
        for (int i = offset + len - 1, j = 0; i >= 0 && j < len; i--, j++) {
            newData[j] = data[i];
        }
        return newData;
    }

    /*
     * 如果字符串不足长度，后面补F
     */
    public static String padWithF(String str, int len) {
        String tStr = str;
        // Pads on the right with 'F' up to len, or keeps the first len characters of a longer
        // string, so "12" with 4 gives "12FF".
        if (tStr.length() < len) {
            int fitLen = len - tStr.length();
            for (int i = 0; i < fitLen; i++) {
                tStr = tStr + "F";
            }
        } else if (tStr.length() > len) {
            tStr = tStr.substring(0, len);
            return tStr;
        }
        return tStr;
    }

    /**
     * 每个字节拆成高4位和低4位，依次以十进制数值追加到字符串，去掉开头的0
     */
    public static String bytesToHexString(byte[] src) {
        // Each nibble is appended as its decimal value, so nibbles 10 to 15 add two characters:
        // {0x12, 0x3A} gives "1", "2", "3", "10", that is "12310".
        StringBuffer out = new StringBuffer(2 * src.length);
        for (int i = 0; i < src.length; i++) {
            // 取出这个字节的高4位，得到一个0-15之间的数据
            out.append((byte) ((src[i] & 0xf0) >>> 4));
            // 取出这个字节的低4位，得到一个0-15之间的数据
            out.append((byte) (src[i] & 0x0f));
        }
        // Only one leading '0' is removed, so {0x05} gives "5" and {0x00, 0x01} gives "001"; an
        // empty src makes substring(0, 1) throw.
        if ((out.toString()).substring(0, 1).equalsIgnoreCase("0")) {
            return out.toString().substring(1);
        } else {
            return out.toString();
        }
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hex 16进制字符串
     *
     * @return bytes数组
     */
    public static byte[] hexStringToBytesEven(String hex) {
        byte[] result;
        try {
            final int er = hex.length() % 2;
            if (er != 0) {
                /* 如果是非偶数个，前面加0 */
                hex = "0" + hex;
            }
            int high;
            int low;
            int len = hex.length();
            // After the odd-length step the length is even, so len / 2 applies, except that an
            // empty string yields an empty array.
            result = new byte[len >= 2 ? len / 2 : len];
            // Works on raw characters: digits map to 0-9, lowercase letters count from 'a' and
            // anything else from 'A', both adding 10, so "0ABC" yields {0x0A, 0xBC}.
            byte[] hexChars = hex.getBytes();
            for (int i = 0; i < hex.length() / 2; i++) {
                if (hexChars[2 * i] >= '0' && hexChars[2 * i] <= '9') {
                    high = hexChars[2 * i] - '0';
                } else if (hexChars[2 * i] >= 'a' && hexChars[2 * i] <= 'z') {
                    high = hexChars[2 * i] - 'a' + 10;
                } else {
                    high = hexChars[2 * i] - 'A' + 10;
                }

                if (hexChars[2 * i + 1] >= '0' && hexChars[2 * i + 1] <= '9') {
                    low = hexChars[2 * i + 1] - '0';
                } else if (hexChars[2 * i + 1] >= 'a' && hexChars[2 * i + 1] <= 'z') {
                    low = hexChars[2 * i + 1] - 'a' + 10;
                } else {
                    low = hexChars[2 * i + 1] - 'A' + 10;
                }
                // The high nibble shifted left four plus the low nibble; "bc" gives (11 << 4) + 12
                // = 188, stored as (byte) 0xBC.
                result[i] = (byte) ((high << 4) + low);
            }
        } catch (Exception e) {
            e.printStackTrace();
            /* 抛出异常默认给一个 */
            result = new byte[6];
            LogUtils.logError("^^^^^:" + e.toString());
        }
        return result;
    }

    /**
     * 保留前8个字符，其余部分按16进制解码为字符串后拼接
     *
     * @param value
     * @return
     */
    public static String decodeAfterPrefix(String value) {
        // Keeps the first eight characters as text, hex-decodes the rest and builds a String from
        // those bytes in the platform default charset, so "12345678" + "4142" gives "12345678AB";
        // input shorter than eight characters throws.
        String pre = value.substring(0, 8);
        byte[] bytes = hexToBytes(value.substring(8, value.length()));
        String decodePart = pre;
        decodePart += new String(bytes);
        return decodePart;
    }

    /**
     * gbk 解码
     *
     * @param data 字节
     *
     * @return
     */
    public static String decodeGbk(byte[] data) {
        String result;
        try {
            // Uses the charset in CHARSET_NAME; if the runtime lacks it, the result is an empty
            // string.
            result = new String(data, CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * 异或运算求校验
     */
    public static byte XorChecksumEx(byte[] data) {
        byte res = 0;
        try {
            // XOR of all bytes, so {0x01, 0x02, 0x04} gives 0x07; an empty array gives 0, and a
            // null array's exception is caught, also giving 0.
            for (byte datum : data) {
                res ^= datum;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 字符串全是0
     *
     * @param str 字符串
     *
     * @return 是否全0
     */
    public static boolean isAllZeros(String str) {
        boolean ret = false;
        if (!StringUtils.isEmpty(str)) {
            // ret turns true only when the loop reaches the last character without meeting a
            // non-'0' one, so "000" is true and "010", "" and null are false.
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) != '0') {
                    break;
                } else if (i == str.length() - 1) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * String转Byte[]，不足的补F
     *
     * @param str
     * @param len
     * @return
     */
    public static byte[] toGbkBytesFPadded(String str, int len) {
        byte[] resultBytes = null;
        try {
            // Measures in bytes but pads in characters; ASCII 'F' is one GBK byte, so the
            // re-encoded result is exactly len bytes, and "AB" with 4 gives the bytes of "ABFF".
            // Longer encodings are cut to len bytes, and a missing GBK charset returns null.
            resultBytes = str.getBytes(CHARSET_NAME);
            int fitLen = resultBytes.length - len;
            if (fitLen > 0) {
                resultBytes = subBytes(resultBytes, 0, len);
            } else if (fitLen < 0) {
                resultBytes = (str + padWithF("", -fitLen)).getBytes(CHARSET_NAME);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultBytes;
    }

    /**
     * String转Byte[]，不足的补0x20
     *
     * @param str
     * @param len
     * @return
     */
    public static byte[] toGbkBytesSpacePadded(String str, int len) {
        byte[] resultBytes = null;
        try {
            // Same steps as toGbkBytesFPadded but pads with ASCII spaces (0x20), so "AB" with 4
            // gives the bytes of "AB  ".
            resultBytes = str.getBytes(CHARSET_NAME);
            int fitLen = resultBytes.length - len;
            if (fitLen > 0) {
                resultBytes = subBytes(resultBytes, 0, len);
            } else if (fitLen < 0) {
                resultBytes = (str + padWithSpaces("", -fitLen)).getBytes(CHARSET_NAME);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultBytes;
    }

    /**
     * 如果字符串不足长度，后面补空格
     *
     * @param str
     * @param len
     * @return
     */
    public static String padWithSpaces(String str, int len) {
        String tStr = str;
        // Pads on the right with spaces up to len, or keeps the first len characters of a longer
        // string.
        if (tStr.length() < len) {
            int fitLen = len - tStr.length();
            for (int i = 0; i < fitLen; i++) {
                tStr = tStr + " ";
            }
        } else if (tStr.length() > len) {
            tStr = tStr.substring(0, len);
            return tStr;
        }
        return tStr;
    }

    /**
     * A compile-time constant, so it is already set for the GBK methods above even though it is
     * declared last.
     */
    private static final String CHARSET_NAME = "GBK";
}
