/*
 * Writes Android log lines under tags prefixed with "Analytics-"; only logInfo is gated by
 * debugEnabled, while i, logWarn and logError always write.
 */
package com.xiaomi.analytics.internal.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG_PREFIX = "Analytics-";
    /**
     * Volatile, so a change made on one thread is seen by loggers on other threads.
     */
    public static volatile boolean debugEnabled = false;

    public static String formatTag(String tag) {
        return TAG_PREFIX + tag;
    }

    /**
     * Gives the same result as formatTag.
     */
    public static String getTag(String tag) {
        return formatTag(tag);
    }

    public static void logInfo(String tag, String msg) {
        if (debugEnabled) {
            Log.i(formatTag(tag), msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(formatTag(tag), msg);
    }

    public static void logWarn(String tag, String msg, Throwable t) {
        Log.w(formatTag(tag), msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(formatTag(tag), msg, t);
    }
}
