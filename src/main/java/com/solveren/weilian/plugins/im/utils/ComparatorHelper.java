/*
 * Orders friends by firstLetter so that entries starting with an uppercase A–Z come before all
 * others.
 */
package com.solveren.weilian.plugins.im.utils;

import com.solveren.weilian.plugins.im.models.FriendVO;

import java.util.Comparator;

/**
 * 好友按首字母排序：A-Z在前，其他字符（及无首字母）在后
 */
public class ComparatorHelper implements Comparator<FriendVO> {

	@Override
	public int compare(FriendVO lhs, FriendVO rhs) {
		String l = lhs.firstLetter == null ? "" : lhs.firstLetter;
		String r = rhs.firstLetter == null ? "" : rhs.firstLetter;
		// The letter group is decided first, and plain String order applies within a group.
		// Lowercase letters, digits, symbols and "" all fall in the trailing group, with ""
		// sorting first there.
		boolean la = isLetter(l), ra = isLetter(r);
		if (la != ra) {
			return la ? -1 : 1;
		}
		return l.compareTo(r);
	}

	private static boolean isLetter(String s) {
		return s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z';
	}
}
