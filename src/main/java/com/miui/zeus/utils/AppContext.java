/*
 * Holds process-wide SDK state: the context stored by init, and handlers for the main looper and
 * for one background thread, each made on first request. It also holds two flags that callers set.
 * getApplicationContext returns null until init has been given a non-null context.
 */
package com.miui.zeus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

// The application context, the main and work handlers, and the SDK's debug and staging flags.
public final class AppContext {
    private static volatile Context sContext;
    private static volatile boolean sDebugOn;
    private static volatile boolean sStagingOn;
    private static Handler sMainHandler;
    private static Handler sWorkHandler;

    private AppContext() {
    }

    public static void init(Context context) {
        if (context != null) {
            // Prefers the application context, so a passed activity isn't held for the life of the
            // process. Falls back to the given context if it has none.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    /**
     * Synchronized, so concurrent first calls still make only one handler.
     */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    // A handler on a background looper, started on first use.
    public static synchronized Handler getWorkHandler() {
        if (sWorkHandler == null) {
            // The thread is started before getLooper, which blocks until the looper exists.
            // Nothing here ever quits it, so it lives as long as the process.
            HandlerThread thread = new HandlerThread("zeus-work");
            thread.start();
            sWorkHandler = new Handler(thread.getLooper());
        }
        return sWorkHandler;
    }

    public static boolean isDebugOn() {
        return sDebugOn;
    }

    public static void setDebugOn(boolean debugOn) {
        sDebugOn = debugOn;
    }

    public static boolean isStagingOn() {
        return sStagingOn;
    }

    public static void setStagingOn(boolean stagingOn) {
        sStagingOn = stagingOn;
    }
}
