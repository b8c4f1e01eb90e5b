/*
 * Sends analytics events through one shared Analytics instance, which is created when the class
 * loads and copies the app's debug flag. track checks whether tracking is allowed and whether its
 * arguments are usable, then queues a TrackTask on a thread pool. That task reads the shared
 * instance and the current id type from this class on the worker thread.
 */
package com.miui.zeus.utils.analytics;

import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.DeviceCheck;
import com.miui.zeus.utils.ThreadPools;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;

public final class AnalyticsHelper {
    static Analytics sAnalytics;

    static {
        sAnalytics = Analytics.getInstance(AppContext.getApplicationContext());
        sAnalytics.setDebugOn(AppContext.isDebugOn());
    }

    /**
     * Chooses the GUID id type in GUID mode and the default type otherwise; TrackTask calls this
     * for every event it sends.
     */
    static LogEvent.IdType getIdType() {
        if (DeviceCheck.isGuidMode()) {
            return LogEvent.IdType.TYPE_GUID;
        } else {
            return LogEvent.IdType.TYPE_DEFAULT;
        }
    }

    /**
     * Outside GUID mode tracking is always allowed; in GUID mode it depends on the device's
     * tracking setting for the app context.
     */
    private static boolean isTrackingAllowed() {
        return !DeviceCheck.isGuidMode() || DeviceCheck.isTrackingEnabled(AppContext.getApplicationContext());
    }

    /**
     * Rejected calls are logged and dropped rather than thrown: tracking disabled, a null action,
     * or a null or empty key.
     */
    public static void track(String configKey, Action action) {
        if (!isTrackingAllowed()) {
            Logger.error(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
        } else if (action == null || TextUtils.isEmpty(configKey)) {
            Logger.error(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
        } else {
            ThreadPools.executor.execute(new TrackTask(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), configKey, action));
        }
    }
}
