package com.miui.zeus.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceCheck {
    // The user's choice to limit ad tracking, a secure setting (1: limited).
    private static final String LIMIT_AD_TRACKING = "limit_ad_tracking";

    private DeviceCheck() {
    }

    // From Android 10 on apps can't read the hardware ids, so the device is known by a GUID.
    public static boolean isGuidMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isTrackingEnabled(Context context) {
        return context != null && Settings.Secure.getInt(context.getContentResolver(), LIMIT_AD_TRACKING, 0) == 0;
    }
}
