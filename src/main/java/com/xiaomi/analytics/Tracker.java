package com.xiaomi.analytics;

import com.xiaomi.analytics.internal.SdkManager;
import com.xiaomi.analytics.internal.connection.RemoteModule;
import com.xiaomi.analytics.internal.util.LogUtils;

/**
 * Turns actions into events for one configuration key and hands them to the current core module.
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
        RemoteModule sdk = sdkManager.getCurrentSdk();
        if (sdk == null || action == null) {
            LogUtils.logWarn(TAG, "no core module yet, event dropped: " + eventName, null);
            return;
        }
        sdk.trackEvent(new LogEvent(configKey, eventName, action, idType).pack());
    }
}
