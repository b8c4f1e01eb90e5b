/*
 * Small string helpers: a SHA-1 hex digest, and a join that accepts a null list.
 */
package com.mi.milink.sdk.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    /** 字符串的SHA-1摘要，小写十六进制 */
    public static String miuiSHA1(String text) {
        try {
            // Hashes the UTF-8 bytes, so the same text gives the same digest whatever the
            // platform's default charset is.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte non-negative, so -1 prints as ff and every
                // byte gives exactly two digits, 40 for the whole digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // This empty result happens only if the runtime has no SHA-1 provider.
            return "";
        }
    }

    /** 用分隔符连接各项，列表为null时为空串 */
    public static String join(Iterable<?> items, String separator) {
        return items == null ? "" : TextUtils.join(separator, items);
    }
}
