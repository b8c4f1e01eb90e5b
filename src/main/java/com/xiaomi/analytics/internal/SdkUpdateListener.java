package com.xiaomi.analytics.internal;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.connection.RemoteModule;
import com.xiaomi.analytics.internal.util.ContextUtils;
import com.xiaomi.analytics.internal.util.LogUtils;

class SdkUpdateListener implements UpdateScheduler.UpdateCallback {
    final SdkManager manager;

    SdkUpdateListener(SdkManager manager) {
        this.manager = manager;
    }


    @Override
    public void onUpdate(String path, boolean needTry) {
        if (manager.currentSdk == null) {
            LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
            RemoteModule sdk = manager.loadFromFile();
            if (sdk != null) {
                sdk.ensureLoaded();
            }
            manager.currentSdk = sdk;
            manager.applySdk(manager.currentSdk);
        } else if (needTry && !ContextUtils.isMainProcess(manager.mContext)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
