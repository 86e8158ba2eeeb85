/*
 * Formats and parses dates through a new SimpleDateFormat on each call, using the default locale
 * and time zone. It also converts between Unix seconds, milliseconds and display strings, and
 * builds relative day labels. Methods that take Unix time multiply by 1000 and reuse the
 * millisecond formatters.
 */
package com.yy.huanjubao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date) {
        return format(date, DATE_FORMAT);
    }

    public static String format(Date date, String pattern) {
        // A fresh formatter on every call means no formatter state is shared between threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date toDate(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            // Unparsable text gives null instead of an exception, so callers must check for null.
            return null;
        }
    }

    /** 当前 Unix 时间，秒 */
    public static long getUnixTime() {
        // Integer division drops the milliseconds, rounding down to the whole second.
        return System.currentTimeMillis() / 1000;
    }

    /** 毫秒时间戳转 yyyy-MM-dd HH:mm:ss */
    public static String getTimestampString(long millis) {
        return format(new Date(millis), TIMESTAMP_FORMAT);
    }

    /** 毫秒时间戳转带毫秒的时间 */
    public static String getFullTimestamp(long millis) {
        return format(new Date(millis), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /** Unix 时间（秒）转 yyyy-MM-dd HH:mm:ss */
    public static String getTimeFromUnixTime(long unixTime) {
        // Seconds are multiplied as a long, so large values don't overflow an int.
        return getTimestampString(unixTime * 1000);
    }

    public static String getNowDate() {
        return format(new Date(), TIMESTAMP_FORMAT);
    }

    /** n 天前的此刻 */
    public static Calendar getLastNDayAsCalendar(int n) {
        Calendar c = Calendar.getInstance();
        // Calendar handles month and year rollover; the time of day stays the same.
        c.add(Calendar.DAY_OF_MONTH, -n);
        return c;
    }

    public static boolean isSameDay(Date a, Date b) {
        // Compares yyyy-MM-dd strings, so two times are the same day when they fall on the same
        // calendar day in the default time zone.
        return format(a).equals(format(b));
    }

    /** 今天、昨天，其余为 M月d日 */
    public static String getChineseDateString(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            // Only dates in the current year can get 今天 or 昨天; a day in another year always uses
            // the full yyyy年M月d日 form, and a later day this year falls through to M月d日.
            int diff = today.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
            if (diff == 0) {
                return "今天";
            } else if (diff == 1) {
                return "昨天";
            }
            return format(date, "M月d日");
        }
        return format(date, "yyyy年M月d日");
    }
}
