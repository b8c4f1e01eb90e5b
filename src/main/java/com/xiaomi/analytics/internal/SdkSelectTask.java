package com.xiaomi.analytics.internal;

import android.util.Log;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.connection.RemoteModule;
import com.xiaomi.analytics.internal.util.LogUtils;

class SdkSelectTask implements Runnable {
    final SdkManager manager;

    SdkSelectTask(SdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            synchronized (SdkManager.sLock) {
                manager.ensureDirectories();
                RemoteModule fallback = null;
                if (!manager.dontUseSystemAnalytics) {
                    manager.getFallbackSdk();
                    fallback = manager.fallbackSdk;
                    if (fallback != null) {
                        fallback.ensureLoaded();
                    }
                }
                if (fallback != null) {
                    LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + fallback.getVersion());
                }
                RemoteModule sdkFromAssets = manager.loadFromAssets();
                LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + (sdkFromAssets == null));
                RemoteModule sdkFromSdCard = manager.loadFromFile();
                LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + (sdkFromSdCard == null));
                // the newer of the two local copies wins
                if (sdkFromAssets == null || (sdkFromSdCard != null && sdkFromSdCard.getVersion().compareVersion(sdkFromAssets.getVersion()) > 0)) {
                    LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    sdkFromAssets = sdkFromSdCard;
                } else if (sdkFromAssets != null) {
                    LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                }
                if (fallback == null || (sdkFromAssets != null && sdkFromAssets.getVersion().compareVersion(fallback.getVersion()) > 0)) {
                    LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    if (sdkFromAssets != null) {
                        sdkFromAssets.ensureLoaded();
                    }
                    manager.saveFlag(true);
                    fallback = sdkFromAssets;
                } else if (fallback != null) {
                    LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    manager.pendingSdk = sdkFromAssets;
                    manager.applyPending();
                }
                if (fallback != null && fallback.getVersion().compareVersion(InternalConstants.MIN_VERSION) >= 0) {
                    manager.currentSdk = fallback;
                }
                manager.maybeScheduleCheck();
                manager.applySdk(manager.currentSdk);
            }
        } catch (Exception e) {
            Log.w(LogUtils.formatTag(ConfigStringDecoder.decode("")), ConfigStringDecoder.decode(""), e);
        } finally {
            manager.initialized = true;
        }
    }
}
