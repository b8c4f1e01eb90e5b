package com.xiaomi.analytics.internal;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.util.LogUtils;

class DelayedCheckTask implements Runnable {
    final SdkManager manager;

    DelayedCheckTask(SdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            synchronized (SdkManager.sInstance) {
                if (manager.isReadyToUpdate() && manager.pendingSdk != null) {
                    manager.pendingSdk.ensureLoaded();
                    manager.applySdk(manager.pendingSdk);
                    manager.pendingSdk = null;
                    manager.mContext.unregisterReceiver(manager.timeoutReceiver);
                    LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                } else {
                    LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                }
            }
        } catch (Exception e) {
            LogUtils.logWarn(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }
}
