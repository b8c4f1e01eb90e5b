/*
 * Reads one boolean flag from the app's manifest meta-data.
 */
package com.xiaomi.analytics.internal.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SystemUtils {

    /** Whether the app's manifest sets the boolean meta-data {@code key} to true. */
    public static boolean isFlagSet(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data, a missing key or a value of another type gives false; any lookup
            // failure is caught and also gives false.
            return info.metaData != null && info.metaData.getBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }
}
