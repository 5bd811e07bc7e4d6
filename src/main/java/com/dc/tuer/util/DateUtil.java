package com.dc.tuer.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Unix time in seconds, as text, to a date in the device time zone: "1514736000" gives
     * "2018.01.01" in China.
     * The dots keep the callers' "start-end" ranges readable.
     */
    public static String times(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        return sdf.format(new Date(Long.parseLong(time.trim()) * 1000L));
    }

    /**
     * A duration in milliseconds to "HH:mm:ss": 3723000 gives "01:02:03". Hours go past 24.
     */
    public static String parseMillisecone(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
