/*
 * Static text helpers for the player: millisecond counts to clock strings, null-like input to
 * defaults, escaping of & and =, and a time of day turned into today's epoch milliseconds.
 */
package com.solveren.weilian.plugins.video.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class StringUtils {

    public static final String MINUS_YYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";

    /**
     * 将播放时刻变为相应的字符串形式
     *
     * @param timeMs
     * @return
     */
    public static String generateTime(long timeMs) {
        // Fractions of a second are dropped; e.g. 3,725,000 ms gives 1 h, 2 min, 5 s and
        // "01:02:05", while 65,000 ms gives "01:05" because hours is 0.
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format(
                "%02d:%02d", minutes, seconds);
    }

    /**
     * 将时间戳转为相应字符串形式
     *
     * @param mss
     * @return
     */
    public static String formatDuring(long mss) {
        long seconds = mss / 1000;
        // Eight hours are added before splitting and hours wrap modulo 24; e.g. 3,600,000 ms
        // becomes 32,400 s, giving "09:00:00". When the shifted hour is 0 only "mm:ss" is
        // returned.
        seconds += (8 * 60 * 60);
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / 3600) % 24;
        StringBuilder mFormatBuilder = new StringBuilder();
        // 转换工具类
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFormatBuilder.setLength(0);
        return h > 0 ? mFormatter.format("%02d:%02d:%02d", h, m, s).toString() :
                mFormatter.format("%02d:%02d", m, s).toString();
    }

    public static String doEmpty(String inStr) {
        return doEmpty(inStr, "");
    }

    public static String doEmpty(String inStr, String subStr) {
        // 避免出现null
        if (inStr == null || inStr.equalsIgnoreCase("null") || inStr.trim().equals("")
                || inStr.trim().equals("－请选择－")) {
            inStr = subStr;
        } else if (inStr.startsWith("null")) {
            // A case-sensitive "null" prefix is cut off, e.g. "nullabc" gives "abc".
            inStr = inStr.substring(4, inStr.length());
        }
        return inStr.trim();
    }


    // 替换 & 和 = 符号
    public static String replaceWithToString(String replace) {
        if (replace != null) {
            // & and = are not regex metacharacters, so replaceAll treats them literally; e.g.
            // "a=1&b=2" becomes "a0x_u3d_0x10x_amp_0xb0x_u3d_0x2". Null is returned unchanged.
            String rep1 = replace.replaceAll("&", "0x_amp_0x");
            replace = rep1.replaceAll("=", "0x_u3d_0x");
        }
        return replace;
    }

    public static String getStarttime(String str) {
        String finaltime = "";
        if (!TextUtils.isEmpty(str)) {
            String[] times = str.split(":");
            if (times != null && times.length >= 2) {
                // Keeps the first two colon-separated parts, e.g. "08:30:00" gives "08:30"; input
                // without a colon gives "".
                finaltime = times[0] + ":" + times[1];
            }
        }
        return finaltime;
    }

    @SuppressLint("SimpleDateFormat")
    public static long getFullTime(String str) {
        long finaltime = 0;
        try {
            if (!TextUtils.isEmpty(str)) {
                // Removes every ".0" and prefixes today's date, so "08:30:00.0" parses as 08:30:00
                // today in the default time zone; empty input or a failure yields 0.
                str = str.replace(".0", "");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                String curdata = sdf2.format(new Date());
                finaltime = getLongFromString(MINUS_YYMMDDHHMMSS, curdata + " " + str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finaltime;
    }


    public static long getLongFromString(String strFormat, String strDate) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; a parse failure is
        // swallowed and returns 0.
        SimpleDateFormat formator = new SimpleDateFormat(strFormat);
        long timestamp = 0;
        try {
            Date date = formator.parse(strDate);
            timestamp = date.getTime();
        } catch (Exception e) {
        }
        return timestamp;
    }
}
