/*
 * Removes emoji code points from text and keeps everything else, including bracketed text codes,
 * which are plain characters.
 */
package com.solveren.weilian.plugins.im.utils;

/**
 * 去掉应用表情（"[微笑]"这类文字码）之外的系统emoji
 */
public class EmojiFilter {

	public static String filterEmoji(String source) {
		if (source == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(source.length());
		// Steps by code point, not char, so a surrogate pair is tested and dropped as one unit
		// instead of leaving half a pair.
		for (int i = 0; i < source.length();) {
			int cp = source.codePointAt(i);
			if (!isEmoji(cp)) {
				sb.appendCodePoint(cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	private static boolean isEmoji(int cp) {
		// Every code point above U+FFFF counts, so non-emoji supplementary characters are removed
		// too. U+200D (zero-width joiner) and U+20E3 (combining keycap) are dropped as well.
		return cp > 0xFFFF // 辅助平面（绝大多数emoji）
				|| (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
				|| (cp >= 0xFE00 && cp <= 0xFE0F) // 变体选择符
				|| cp == 0x200D || cp == 0x20E3;
	}
}
