/*
 * Computes a keyed MAC of text or bytes with javax.crypto.Mac and returns it as a hex string. Both
 * hmac methods encode the key, and for text the message as well, with one decoded charset. They
 * build a SecretKeySpec for a decoded algorithm name and pass the result through toHexString.
 * runDemo prints the MAC of fixed decoded inputs.
 */
package com.xiaomi.gamecenter.alipay.device;

import com.naga.support.ConfigStringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacUtil {
    private static final String algorithm = ConfigStringDecoder.decode("");

    private static final String charset = ConfigStringDecoder.decode("");

    public static String hmacOfText(String origin, String macKey) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException {
        // A new Mac is obtained and initialized on each call, so concurrent calls share no cipher
        // state.
        byte[] keyBytes = macKey.getBytes(charset);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, algorithm);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(secretKey);
        return toHexString(mac.doFinal(origin.getBytes(charset))).toString();
    }

    public static String hmacOfBytes(byte[] origin, String macKey) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException {
        byte[] keyBytes = macKey.getBytes(charset);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, algorithm);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(secretKey);
        return toHexString(mac.doFinal(origin)).toString();
    }

    /**
     * Formats each byte with a decoded format string and returns the builder itself, so callers
     * must call toString. A null input gives null.
     */
    public static StringBuilder toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(ConfigStringDecoder.decode(""), b));
        }
        return sb;
    }

    public static void runDemo(String[] args) {
        String src = ConfigStringDecoder.decode("");
        try {
            String key = ConfigStringDecoder.decode("");
            String hmac = HmacUtil.hmacOfText(src, key);
            System.out.print(hmac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
