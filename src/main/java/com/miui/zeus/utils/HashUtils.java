package com.miui.zeus.utils;

public final class HashUtils {
    private HashUtils() {
    }

    // The same hash as the analytics SDK's.
    public static String hash(String text) {
        return com.xiaomi.analytics.internal.util.HashUtils.hash(text);
    }
}
