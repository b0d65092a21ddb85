/*
 * encode and decode undo each other for the same key string. encode encrypts the UTF-8 bytes and
 * writes two lowercase hex digits per byte; decode parses the hex pairs and decrypts them. A wrong
 * key or malformed text comes back as null.
 */
package com.fendador.utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地加解密（如保存的登录令牌）：AES，密钥由key字符串的SHA-256前16字节得到，密文为十六进制文本
 */
public class CyptoUtils {
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * 加密，出错时返回null
     */
    public static String encode(String key, String data) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                // The high nibble comes first, so byte -1 gives "ff" and 0x0A gives "0a"; each
                // byte always takes two characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密encode的结果，出错时返回null
     */
    public static String decode(String key, String data) {
        try {
            // length / 2 rounds down, so the last character of an odd-length input is ignored.
            byte[] in = new byte[data.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return cipher;
    }
}
