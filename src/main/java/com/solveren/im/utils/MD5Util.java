/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, or null for
 * null input.
 */
package com.solveren.im.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要, 32 位小写十六进制
 */
public class MD5Util {

    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder buf = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xf drops sign extension: byte -93 (0xA3) gives nibbles 10 and 3,
                // written as "a3".
                buf.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java requires every platform to support MD5 and UTF-8, so this path is not expected
            // in practice.
            throw new IllegalStateException(e);
        }
    }
}
