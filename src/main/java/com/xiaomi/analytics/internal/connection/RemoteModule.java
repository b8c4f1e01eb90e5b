package com.xiaomi.analytics.internal.connection;

import com.xiaomi.analytics.internal.SdkVersion;

/**
 * A core module that takes the app's events: the system's analytics service or one loaded from a core file.
 */
public interface RemoteModule {
    void setDebugOn(boolean debugOn);

    SdkVersion getVersion();

    void ensureLoaded();

    void trackEvent(String event);
}
