/*
 * Reacts to the analytics core service binding by updating the shared connection flags and binder
 * proxy on the CoreServiceManager, waking threads that wait on the manager's lock, and then
 * draining queued events. On disconnect it clears the proxy and both flags, so later callers see
 * no live service.
 */
package com.xiaomi.analytics.internal.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.miui.analytics.ICore;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.util.LogUtils;

/**
 * Callbacks for service connection.
 */
class CoreServiceConnection implements ServiceConnection {

    final CoreServiceManager manager;

    CoreServiceConnection(CoreServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Flags and proxy are set before the lock is notified, so they are already in place when
        // waiting threads resume.
        manager.connected = true;
        manager.connecting = false;
        manager.coreService = ICore.Stub.asInterface(service);
        Log.i(LogUtils.getTag(ConfigStringDecoder.decode("NFMGJVoTWCdBWQRZ")), String.format(ConfigStringDecoder.decode("CEQmAUYEXT1QcwhEGwFXBlE6FRUUBlUUXRYOe1EcR14cAA5XUA=="), manager.coreService,
                Process.myPid(), Process.myTid()));
        synchronized (manager.lock) {
            try {
                manager.lock.notifyAll();
            } catch (Exception e) {
                Log.e(LogUtils.getTag(ConfigStringDecoder.decode("NFMGJVoTWCdBWQRZ")), ConfigStringDecoder.decode("CEQmAUYEXT1QcwhEGwFXBlE6FV4IXhwCTTNYMhVVH0kQFEAbWzAP"), e);
            }
        }
        // Runs after the wake-up; queued events go out only once coreService has been assigned
        // above.
        manager.drainPendingEvents();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(LogUtils.getTag(ConfigStringDecoder.decode("NFMGJVoTWCdBWQRZ")), String.format(ConfigStringDecoder.decode("CEQmAUYEXT1QdA5ZFgtaHFE9QVUDBlUUXRYOe1EcR14cAA5XUA=="),
                Process.myPid(), Process.myTid()));
        // Resetting connecting as well leaves the manager neither connected nor mid-connect.
        manager.connected = false;
        manager.coreService = null;
        manager.connecting = false;
    }
}
