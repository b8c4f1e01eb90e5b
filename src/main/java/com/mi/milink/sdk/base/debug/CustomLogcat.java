/*
 * Passes tag and message straight to android.util.Log at verbose, info, warn and error levels; the
 * three-argument e also logs the Throwable's stack trace.
 */
package com.mi.milink.sdk.base.debug;

import android.util.Log;

/**
 * MiLink的日志输出
 */
public class CustomLogcat {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
