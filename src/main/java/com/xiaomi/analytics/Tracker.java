package com.xiaomi.analytics;

import com.xiaomi.analytics.internal.SdkManager;
import com.xiaomi.analytics.internal.util.LogUtils;

/**
 * Turns actions into events for one configuration key and hands them to the core module; they wait
 * in the {@link SdkManager} while none is chosen yet.
 */
public class Tracker {
    private static final String TAG = "Tracker";
    private final SdkManager sdkManager;
    private final String configKey;

    Tracker(SdkManager sdkManager, String configKey) {
        this.sdkManager = sdkManager;
        this.configKey = configKey;
    }

    public void track(String eventName, Action action) {
        track(eventName, action, LogEvent.IdType.TYPE_DEFAULT);
    }

    public void track(String eventName, Action action, LogEvent.IdType idType) {
        if (action == null) {
            LogUtils.logWarn(TAG, "no action, event dropped: " + eventName, null);
            return;
        }
        sdkManager.trackEvent(new LogEvent(configKey, eventName, action, idType).pack());
    }
}
