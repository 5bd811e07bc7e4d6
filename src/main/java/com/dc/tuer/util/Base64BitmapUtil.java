/*
 * Converts between Bitmap images and Base64 text. One direction compresses the image to JPEG and
 * encodes the bytes; the other decodes the text and rebuilds a Bitmap.
 */
package com.dc.tuer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//Bitmap与Base64编码互转
public class Base64BitmapUtil {
    /**
     * 将bitmap对象转换成base64编码格式
     * @param bitmap ：传入Bitmap对象
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting, but JPEG is still lossy and drops any
                // alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
                // after the close above.
                byte[] bitmapBytes = baos.toByteArray();
                // DEFAULT wraps the output with line breaks, and base64ToBitmap accepts those line
                // breaks when decoding.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns null for a null bitmap or when writing to the stream fails.
        return result;
    }
    /**
     * 将base64转换成bitmap对象
     * @param string ：传入String字符串
     * @return
     */
    public static Bitmap base64ToBitmap(String string) {
        byte[] bitmapArray;
        bitmapArray = Base64.decode(string, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image, while invalid
        // Base64 makes decode throw instead.
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }
}
