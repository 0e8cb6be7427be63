/*
 * Turns a server timestamp into the short label shown in the chat view, measured against the
 * device's current date.
 */
package com.solveren.weilian.plugins.im.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天界面时间行
 */
public class DateUtils {

	/**
	 * yyyy-MM-dd HH:mm:ss → 今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd HH:mm"；
	 * 无法解析时原样返回（不为null）
	 */
	public static String formatChatDate(String sendtime) {
		if (sendtime == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sendtime);
		} catch (ParseException e) {
			// Unparseable input is returned unchanged. parse also accepts a valid prefix followed
			// by extra text.
			return sendtime;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// Compares days only within the same calendar year. A message from 23:50 on Dec 31
			// viewed on Jan 1 takes the full-date branch, not "昨天". A future time gives negative
			// days and falls to the MM-dd form.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return hm;
			} else if (days == 1) {
				return "昨天 " + hm;
			}
			return new SimpleDateFormat("MM-dd ", Locale.CHINA).format(date) + hm;
		}
		return new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA).format(date) + hm;
	}
}
