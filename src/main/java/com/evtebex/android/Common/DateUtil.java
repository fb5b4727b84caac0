/*
 * Formats the current time and parses it back with one shared pattern, and counts whole days
 * between two dates.
 */
package com.evtebex.android.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 登录时间的读写：写入偏好 "currenttime" 的格式与读回的格式相同
 */
public class DateUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentTime() {
        // A new formatter is built on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }

    public static String now() {
        return getCurrentTime();
    }

    /** null when the text is not a date of this format */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** whole days from d1 to d2 */
    public static long daysBetween(Date d1, Date d2) {
        // Integer division truncates toward zero: 47 hours apart gives 1, and d2 47 hours before
        // d1 gives -1.
        return (d2.getTime() - d1.getTime()) / (24L * 60 * 60 * 1000);
    }
}
