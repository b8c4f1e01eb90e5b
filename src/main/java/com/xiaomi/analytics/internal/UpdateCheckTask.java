package com.xiaomi.analytics.internal;

import android.util.Log;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.util.LogUtils;

import java.io.File;

class UpdateCheckTask implements Runnable {
    final SdkManager manager;

    UpdateCheckTask(SdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            if (manager.currentSdk == null
                    || UpdateScheduler.getInstance(manager.mContext).shouldUpdate()) {
                File file = new File(manager.getSdkFilePath());
                UpdateScheduler.getInstance(manager.mContext).scheduleUpdate(file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.w(LogUtils.formatTag(ConfigStringDecoder.decode("")), ConfigStringDecoder.decode(""), e);
        }
    }
}
