/*
 * Hashes the string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters. The b & 0xff
 * mask stops negative bytes from printing as ffffffxx. A null input ends in IllegalStateException.
 */
package com.solveren.common.utils;

import java.security.MessageDigest;

public class MD5Utils {

	/**
	 * MD5摘要，32位小写十六进制
	 */
	public static String encrypt(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
