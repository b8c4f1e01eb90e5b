/*
 * Creates the single Analytics object from the first context given. Creating it takes the
 * SdkManager for that context and registers the action receivers. Trackers it hands out send their
 * events through that same manager, and setDebugOn reaches the manager's current core as well.
 */
package com.xiaomi.analytics;

import android.content.Context;

import com.xiaomi.analytics.internal.ActionReceiverRegistry;
import com.xiaomi.analytics.internal.SdkManager;
import com.xiaomi.analytics.internal.connection.RemoteModule;
import com.xiaomi.analytics.internal.util.ContextUtils;
import com.xiaomi.analytics.internal.util.LogUtils;

/**
 * Entry point of the analytics SDK: starts the selection of the core module and hands out trackers.
 */
public class Analytics {
    private static volatile Analytics sInstance;
    private static volatile boolean sUpdateEnable = true;
    private final Context mContext;
    private final SdkManager sdkManager;

    private Analytics(Context context) {
        mContext = ContextUtils.getAppContext(context);
        sdkManager = SdkManager.getInstance(mContext);
        ActionReceiverRegistry.getInstance(mContext).registerReceivers();
    }

    /**
     * Synchronized, so only one instance is created; contexts passed on later calls are ignored.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics(context);
        }
        return sInstance;
    }

    public static boolean isUpdateEnable() {
        return sUpdateEnable;
    }

    public void setDebugOn(boolean debugOn) {
        LogUtils.debugEnabled = debugOn;
        // Without a chosen core, only the local log flag changes; this method doesn't pass the
        // setting to a core chosen later.
        RemoteModule sdk = sdkManager.getCurrentSdk();
        if (sdk != null) {
            sdk.setDebugOn(debugOn);
        }
    }

    public Tracker getTracker(String configKey) {
        // Returns a new tracker on each call, all sharing the one manager.
        return new Tracker(sdkManager, configKey);
    }
}
