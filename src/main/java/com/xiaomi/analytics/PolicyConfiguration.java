package com.xiaomi.analytics;

import com.xiaomi.analytics.internal.connection.RemoteModule;

/**
 * The app's own settings for the core module, applied once the core is loaded.
 */
public interface PolicyConfiguration {
    void apply(RemoteModule sdkCore);
}
