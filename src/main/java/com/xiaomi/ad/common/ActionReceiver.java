/*
 * Reacts to four broadcast actions by switching debug or staging mode on or off through AdConfig;
 * the staging cases also tell the owning AdBroadcastRegistry.
 */
package com.xiaomi.ad.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.zeus.log.Logger;
import com.naga.support.ConfigStringDecoder;

class ActionReceiver extends BroadcastReceiver {
    final AdBroadcastRegistry registry;
    ActionReceiver(AdBroadcastRegistry registry) {
        this.registry = registry;
    }
    /**
     * A null intent is ignored; every action is logged first, and an action that matches none of
     * the four names changes nothing.
     */
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + action);
            if(ConfigStringDecoder.decode("").equals(action)) {
                AdConfig.setDebugOn(true);
            } else if(ConfigStringDecoder.decode("").equals(action)) {
                AdConfig.setDebugOn(false);
            } else if(ConfigStringDecoder.decode("").equals(action)) {
                // AdConfig is updated before the registry is notified, so the outgoing broadcast
                // follows a mode that is already applied.
                AdConfig.setStagingOn(true);
                this.registry.notifyStagingChanged(true);
            } else if(ConfigStringDecoder.decode("").equals(action)) {
                AdConfig.setStagingOn(false);
                this.registry.notifyStagingChanged(false);
            }

        }
    }
}
