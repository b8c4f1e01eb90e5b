package com.xiaomi.analytics.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.util.LogUtils;

/**
 * 处理与定时任务的广播
 */
class ScheduleReceiver extends BroadcastReceiver {
    final SdkManager manager;

    ScheduleReceiver(SdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) return;
            final String action = intent.getAction();
            if (ConfigStringDecoder.decode("").equals(action)) {
                manager.lastActionTime = System.currentTimeMillis();
                manager.active = true;
                if (manager.pendingSdk != null) {
                    manager.scheduleDelayed(manager.getInterval());
                } else {
                    manager.mContext.unregisterReceiver(manager.timeoutReceiver);
                    LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                }
            } else if (ConfigStringDecoder.decode("").equals(action)) {
                manager.active = false;
            }
            LogUtils.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + manager.active);
        } catch (Exception e) {
            LogUtils.logError(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
        }
    }
}
