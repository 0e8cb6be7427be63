/*
 * Null and emptiness checks. notEmpty accepts any non-null object and requires length above zero
 * only for character sequences, so an empty list still counts as not empty. Both isEmpty overloads
 * return true on null.
 */
package com.solveren.common.utils;

import java.util.List;

public class StringUtils {

	/**
	 * 非null；字符串还须非空串
	 */
	public static boolean notEmpty(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() > 0;
		}
		return true;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(List<?> list) {
		return listIsNullOrEmpty(list);
	}

	public static boolean listIsNullOrEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
