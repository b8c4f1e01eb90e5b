/*
 * Keeps one process-wide registry that registers an ActionReceiver for four actions. When staging
 * changes, it records the new mode in AdConfig.staging and sends one of two broadcasts through its
 * stored context.
 */
package com.xiaomi.ad.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.miui.zeus.utils.device.DeviceInfo;
import com.naga.support.ConfigStringDecoder;

public class AdBroadcastRegistry {
    private static AdBroadcastRegistry instance;
    private Context mContext;
    private BroadcastReceiver receiver;
    private boolean registered = false;

    private AdBroadcastRegistry(Context context) {
        this.receiver = new ActionReceiver(this);
        this.mContext = DeviceInfo.getAppContext(context);
    }

    /**
     * Synchronized, so only one instance is built; only the first caller's context is used and
     * later arguments are ignored.
     */
    public static synchronized AdBroadcastRegistry getInstance(Context context) {
        if(instance == null) {
            instance = new AdBroadcastRegistry(context);
        }

        return instance;
    }

    final void notifyStagingChanged(boolean staging) {
        AdConfig.staging = staging;
        // The action depends on the new mode: one decoded name for true, another for false.
        Intent intent = staging ? new Intent(ConfigStringDecoder.decode("")) : new Intent(ConfigStringDecoder.decode(""));
        this.mContext.sendBroadcast(intent);
    }

    public void register() {
        // The flag turns repeated calls into no-ops, so the receiver is registered at most once.
        if(!this.registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConfigStringDecoder.decode(""));
            filter.addAction(ConfigStringDecoder.decode(""));
            filter.addAction(ConfigStringDecoder.decode(""));
            filter.addAction(ConfigStringDecoder.decode(""));
            // From API 33 a runtime receiver must say whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.mContext.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.mContext.registerReceiver(this.receiver, filter);
            }
            this.registered = true;
        }
    }
}
