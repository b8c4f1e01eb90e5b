package com.xiaomi.analytics.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.util.ContextUtils;

public class ActionReceiverRegistry {
    public static boolean sConfigFlag;
    private static volatile ActionReceiverRegistry instance;
    private Context mContext;
    private volatile boolean registered = false;
    private BroadcastReceiver receiver = new ActionReceiver(this);

    private ActionReceiverRegistry(Context context) {
        mContext = ContextUtils.getAppContext(context);
    }

    public synchronized static ActionReceiverRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new ActionReceiverRegistry(context);
        }
        return instance;
    }

    public void registerReceivers() {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConfigStringDecoder.decode(""));
        filter.addAction(ConfigStringDecoder.decode(""));
        filter.addAction(ConfigStringDecoder.decode(""));
        filter.addAction(ConfigStringDecoder.decode(""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }
}
