/*
 * Static store of the application Context and app info that other MiLink classes read; both
 * getters return null until init runs.
 */
package com.mi.milink.sdk.base;

import android.content.Context;

import com.mi.milink.sdk.data.ClientAppInfo;

/**
 * MiLink的全局信息：应用启动时给出一次的Context和应用信息
 */
public class Global {

    private static final int MILINK_VERSION = 1;

    private static Context sContext;
    private static ClientAppInfo sClientAppInfo;

    public static void init(Context context, ClientAppInfo clientAppInfo) {
        // Keeps the application Context rather than the one passed in, so a short-lived Context
        // such as an Activity is not held by a static field.
        sContext = context.getApplicationContext();
        sClientAppInfo = clientAppInfo;
    }

    public static Context getContext() {
        return sContext;
    }

    public static ClientAppInfo getClientAppInfo() {
        return sClientAppInfo;
    }

    public static int getMiLinkVersion() {
        return MILINK_VERSION;
    }
}
