package com.xiaomi.analytics.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.util.LogUtils;

class ActionReceiver extends BroadcastReceiver {
    final ActionReceiverRegistry owner;

    ActionReceiver(ActionReceiverRegistry owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) return;
        String action = intent.getAction();
        Log.d(LogUtils.formatTag(ConfigStringDecoder.decode("")), ConfigStringDecoder.decode("") + action);
        if (ConfigStringDecoder.decode("").equals(action))
            LogUtils.debugEnabled = true;
        else if (ConfigStringDecoder.decode("").equals(action))
            LogUtils.debugEnabled = false;
        else if (ConfigStringDecoder.decode("").equals(action))
            ActionReceiverRegistry.sConfigFlag = true;
        else if (ConfigStringDecoder.decode("").equals(action))
            ActionReceiverRegistry.sConfigFlag = false;
    }
}
