package com.jalvaza.sdk.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 服务器时间的解析和格式化：时间串 "yyyy-MM-dd HH:mm:ss"，时间戳以秒为单位。
 */
public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" string; 0 when it is empty or malformed.
     */
    public static long parseDate(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }
        try {
            // SimpleDateFormat keeps mutable state, so a new one is made per call. The string is
            // read in the device's default time zone.
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).parse(dateTime)
                    .getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Formats a timestamp given in seconds. */
    public static String formatTimestamp(long seconds, String pattern) {
        // Seconds to milliseconds: 90 becomes 90000.
        return TimeRender.getFormatString(seconds * 1000, pattern);
    }
}
