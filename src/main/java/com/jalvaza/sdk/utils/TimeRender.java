/*
 * Formats epoch milliseconds with a given pattern in the default time zone and locale; getNowDate
 * gives the current time in the server's "yyyy-MM-dd HH:mm:ss" form.
 */
package com.jalvaza.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化（本地时区）。
 */
public class TimeRender {

    public static String getFormatString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowDate() {
        return getFormatString(System.currentTimeMillis(), DateUtils.DATE_TIME_PATTERN);
    }
}
