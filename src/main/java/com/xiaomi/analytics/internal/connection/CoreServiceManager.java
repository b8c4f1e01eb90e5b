/*
 * Binds to the system analytics service and, once connected, forwards version queries, the debug
 * flag and events to its ICore. Two volatile flags track state: refresh sets connecting before
 * binding and clears it if the bind can't start. Each remote call first checks connected and a
 * non-null coreService. Events sent while not connected, or whose remote call fails, are queued
 * under the pendingEvents monitor, and a bind starts if none is in progress. ensureLoaded lets a
 * worker thread wait briefly on lock for the connection.
 */
package com.xiaomi.analytics.internal.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miui.analytics.ICore;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.InternalConstants;
import com.xiaomi.analytics.internal.SdkVersion;
import com.xiaomi.analytics.internal.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The core module served by the system's analytics service, reached through a bound {@link ICore}.
 * Events wait in {@link #pendingEvents} until the service is connected.
 */
public class CoreServiceManager implements RemoteModule {
    private static final String TAG = "CoreServiceManager";
    /**
     * Upper bound, in milliseconds, on how long ensureLoaded waits on a worker thread.
     */
    private static final long CONNECT_TIMEOUT = 2000;
    static final ComponentName SERVICE_COMPONENT = new ComponentName(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));

    private final Context mContext;
    volatile boolean connected = false;
    volatile boolean connecting = false;
    volatile ICore coreService;
    /**
     * ensureLoaded waits on this monitor; a waiter leaves early only when notified through it,
     * otherwise after the timeout.
     */
    final Object lock = new Object();
    final List<String> pendingEvents = new ArrayList<String>();
    private final CoreServiceConnection connection = new CoreServiceConnection(this);

    public CoreServiceManager(Context context) {
        mContext = context;
    }

    /**
     * True only when idle: neither connected nor a bind in progress.
     */
    public boolean needsRefresh() {
        return !connected && !connecting;
    }

    public void refresh() {
        connecting = true;
        try {
            Intent intent = new Intent().setComponent(SERVICE_COMPONENT);
            // bindService returning false means no connection will come, so connecting is cleared
            // to let a later call retry.
            if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                connecting = false;
            }
        } catch (Exception e) {
            connecting = false;
            LogUtils.logWarn(TAG, "bind failed", e);
        }
    }

    void drainPendingEvents() {
        // run is called directly, so the drain happens on the calling thread.
        new PendingEventsDrainer(this).run();
    }

    @Override
    public void ensureLoaded() {
        if (needsRefresh()) {
            refresh();
        }
        // Returns without waiting on the main thread, where service connection callbacks arrive;
        // blocking that thread would hold the connection off until the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        synchronized (lock) {
            long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
            while (!connected && connecting && System.currentTimeMillis() < end) {
                try {
                    // Waits only for the time left, at least 1 ms, because wait(0) would wait with
                    // no limit. Example: with 300 ms left it waits 300.
                    lock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and the caller goes on without a
                    // connection.
                    return;
                }
            }
        }
    }

    @Override
    public SdkVersion getVersion() {
        // Reads the field once, so the check and the call use the same reference.
        ICore core = coreService;
        if (connected && core != null) {
            try {
                return new SdkVersion(core.getVersionName());
            } catch (Exception e) {
                LogUtils.logWarn(TAG, "getVersion failed", e);
            }
        }
        return InternalConstants.DEFAULT_VERSION;
    }

    @Override
    public void setDebugOn(boolean debugOn) {
        ICore core = coreService;
        if (connected && core != null) {
            try {
                core.setDebugOn(debugOn);
            } catch (Exception e) {
                LogUtils.logWarn(TAG, "setDebugOn failed", e);
            }
        }
    }

    @Override
    public void trackEvent(String event) {
        ICore core = coreService;
        if (connected && core != null) {
            try {
                core.trackEvent(event);
                return;
            } catch (Exception e) {
                // Falls through to queue the event instead of losing it.
                LogUtils.logWarn(TAG, "trackEvent failed, event kept", e);
            }
        }
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
        // Starts a bind only if none is running or established.
        if (needsRefresh()) {
            refresh();
        }
    }
}
