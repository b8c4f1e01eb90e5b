/*
 * Sends every event queued on the CoreServiceManager to its core service in one reflective call
 * that takes a String array, then empties the queue. The queue's monitor is held for the whole
 * run, so the copy, the send and the clear all happen together for any thread that locks the same
 * list.
 */
package com.xiaomi.analytics.internal.connection;

import android.util.Log;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.util.LogUtils;

/**
 * Hands the queued events to the core service in one call and clears the queue.
 */
class PendingEventsDrainer implements Runnable {

    final CoreServiceManager manager;

    PendingEventsDrainer(CoreServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {

        synchronized (manager.pendingEvents) {
            try {
                if (!manager.pendingEvents.isEmpty()) {
                    String[] events = new String[manager.pendingEvents.size()];
                    events = manager.pendingEvents.toArray(events);
                    Class<?> c = Class.forName(ConfigStringDecoder.decode(""));
                    c.getMethod(ConfigStringDecoder.decode(""), String[].class).invoke(manager.coreService, new Object[] {events});
                    LogUtils.i(ConfigStringDecoder.decode(""), String.format(ConfigStringDecoder.decode(""), manager.pendingEvents.size()));
                    // Cleared only after the call returns; if the invocation throws, the catch
                    // below logs it and the events stay queued for a later drain.
                    manager.pendingEvents.clear();
                }
            } catch (Exception e) {
                Log.e(LogUtils.getTag(ConfigStringDecoder.decode("")), ConfigStringDecoder.decode(""), e);
            }
        }
    }
}
