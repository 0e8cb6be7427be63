/*
 * Converts between Date values and yyyy-MM-dd HH:mm:ss strings, and turns such a string into a
 * short label for conversation lists. Every call creates its own SimpleDateFormat because that
 * class is not thread-safe.
 */
package com.solveren.im.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String date2Str(Calendar calendar) {
        return date2Str(calendar.getTime());
    }

    public static String date2Str(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
    }

    /**
     * 会话列表显示: 今天显示 HH:mm, 昨天显示 "昨天", 今年显示 MM-dd, 更早显示 yyyy-MM-dd
     */
    public static String dateFormat(String time) {
        if (time == null || time.length() == 0) {
            return "";
        }
        Date date;
        try {
            // Text in any other format is returned unchanged instead of throwing.
            date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        // The day difference is only computed within one calendar year. With today at day-of-year
        // 41 and the time at day 40, the difference is 1 and the result is "昨天". A time one day
        // back across a year boundary takes the full-date branch instead. A time later in the year
        // than now gives a negative difference and falls to MM-dd.
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
            } else if (days == 1) {
                return "昨天";
            }
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
