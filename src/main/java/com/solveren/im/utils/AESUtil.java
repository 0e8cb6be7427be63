/*
 * Encrypts and decrypts string column values with AES in ECB mode, Base64-encoding the ciphertext
 * so it can be stored as text. Both directions rebuild the same key from an MD5 digest of the
 * fixed secret, so values written by encryptPassword can be read by decryptPassword on any run.
 */
package com.solveren.im.utils;

import android.util.Base64;

import com.solveren.im.SEIMSdkConfig;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据库字段加密。密钥取自 SEIMSdkConfig.DB_SECRET; 同一明文总得到同一密文, 查询条件可以直接比较密文。
 * null 原样返回。
 */
public class AESUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec key() throws Exception {
        // MD5 yields 16 bytes, which SecretKeySpec uses as an AES-128 key.
        byte[] raw = MessageDigest.getInstance("MD5").digest(SEIMSdkConfig.DB_SECRET.getBytes("UTF-8"));
        return new SecretKeySpec(raw, "AES");
    }

    public static String encryptPassword(String content) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // NO_WRAP keeps the Base64 output on one line, and decryption decodes with the same
            // flag.
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any encryption failure is thrown as an unchecked exception instead of returning
            // null.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 不是密文时返回原值
     */
    public static String decryptPassword(String content) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            // Bad Base64, a wrong length and bad padding all land here, so a plaintext value
            // stored earlier reads back unchanged.
            return content;
        }
    }
}
