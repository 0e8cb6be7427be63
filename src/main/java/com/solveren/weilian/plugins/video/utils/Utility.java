/*
 * Converts between millisecond timestamps and formatted text, using the default locale and time
 * zone.
 */
package com.solveren.weilian.plugins.video.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 记录时间的存取（"yyyy-MM-dd HH:mm:ss"）
 */
public class Utility {

	public static long getCurrentTimeInMilis() {
		return System.currentTimeMillis();
	}

	public static String dateStrForTime(long time) {
		// Creates a new SimpleDateFormat on every call, because that class is not safe to share
		// between threads.
		return new SimpleDateFormat(StringUtils.MINUS_YYMMDDHHMMSS, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * @return 毫秒数，无法解析时为null
	 */
	public static Long dealTimeToMillis(String time) {
		if (time == null) {
			return null;
		}
		try {
			// Only a ParseException is turned into null here.
			return new SimpleDateFormat(StringUtils.MINUS_YYMMDDHHMMSS, Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			return null;
		}
	}
}
