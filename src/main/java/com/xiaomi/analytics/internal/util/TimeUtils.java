package com.xiaomi.analytics.internal.util;

public class TimeUtils {
    public static final int DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final int BASE_INTERVAL = 60 * 60 * 1000;
    /** at most one update check an hour */
    public static final long CHECK_INTERVAL = BASE_INTERVAL;
    /** at most one core download a day */
    public static final long UPDATE_INTERVAL = DAY_MILLIS;

    public static boolean isIntervalElapsed(long since, long interval) {
        return System.currentTimeMillis() - since >= interval;
    }
}
