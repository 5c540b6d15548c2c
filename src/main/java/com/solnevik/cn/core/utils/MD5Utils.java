/*
 * Helpers for signing and decoding. listToString joins values with a separator, and getMD5String
 * hashes the UTF-8 bytes to hex; together they produce the API sign. decrypt undoes DES in ECB
 * mode with PKCS5 padding on Base64 text.
 */
package com.solnevik.cn.core.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 签名与解密工具类
 */
public class MD5Utils {
    private static final Charset UTF8 = Charset.forName("utf-8");

    /**
     * 字符串的MD5值，32位小写十六进制
     */
    public static String getMD5String(String text) {
        try {
            StringBuilder builder = new StringBuilder();
            // %02x on a Byte adds 256 to negative values, so -1 prints as ff and 10 as 0a. The
            // result is therefore always 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8))) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 用分隔符连接列表
     */
    public static String listToString(List<String> list, char separator) {
        StringBuilder builder = new StringBuilder();
        // For example, [a, b, c] with '&' gives a&b&c. An empty list gives an empty string.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    /**
     * DES解密Base64文本，key为8个字符
     */
    public static String decrypt(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 key bytes and throws if there are fewer than 8.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), UTF8);
    }
}
