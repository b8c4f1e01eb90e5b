package com.wali.gamecenter.report.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the report library's MD5 helper: the lower-case hex MD5 of some bytes.
 */
public final class MD5 {
    private MD5() {
    }

    public static String getMD5(byte[] data) {
        try {
            return ZSIMInfo.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
