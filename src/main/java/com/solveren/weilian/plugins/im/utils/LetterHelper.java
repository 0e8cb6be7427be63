/*
 * Maps CJK ideographs to lowercase pinyin initials. Each one is encoded to GB2312, and the
 * resulting two-byte code is located among ascending range starts. The class also checks names
 * against a whitelist of characters.
 */
package com.solveren.weilian.plugins.im.utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * 汉字拼音首字母（按GB2312一级汉字的拼音排序区间）及名称校验
 */
public class LetterHelper {

	/** 各声母在GB2312一级汉字中的起始区位码，末项为一级汉字结束 */
	private static final int[] BOUNDS = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
			49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290 };
	/**
	 * LETTERS[i] pairs with the range from BOUNDS[i] up to BOUNDS[i + 1]. It must stay exactly one
	 * entry shorter than BOUNDS because the loop reads BOUNDS[i + 1].
	 */
	private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

	private static final Pattern NORMAL_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

	/**
	 * 把字符串中的汉字换成拼音首字母（小写），其他字符不变
	 */
	public static String converterToFirstSpell(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only U+4E00–U+9FA5 is converted, one char at a time; all other chars pass through.
			sb.append(c >= 0x4e00 && c <= 0x9fa5 ? firstLetter(c) : c);
		}
		return sb.toString();
	}

	private static char firstLetter(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				// Joins the two bytes as unsigned values. For example, bytes 0xB0 and 0xA1 give
				// 45217, the first bound, which maps to 'a'.
				int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
				for (int i = 0; i < LETTERS.length; i++) {
					// A code below the first bound or at or above the last one matches no range,
					// so the original char is returned.
					if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
						return LETTERS[i];
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			// GB2312不可用时保留原字符
		}
		return c;
	}

	/**
	 * 只含汉字、字母、数字、下划线时为true
	 */
	public static boolean isNoSpecifyLetter(String str) {
		// Null gives false, and the empty string also fails because the pattern needs one or more
		// chars.
		return str != null && NORMAL_NAME.matcher(str).matches();
	}
}
