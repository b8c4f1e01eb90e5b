/*
 * Holds SDK-wide static settings and passes debug and staging switches on to logging, AppContext
 * and the plugin loader. initialize stores the caller's flags and credentials and registers the
 * broadcast registry; until it runs, getAppKey and getAppToken return null.
 */
package com.xiaomi.ad.common;

import com.miui.zeus.log.Logger;
import com.miui.zeus.pm.manager.PluginUpdaterInfo;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.Version;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.ad.api.JoinerAPIConfig;

public final class AdConfig {
    private static final Version sdkVersion = new Version(2, 1, 1);
    public static boolean DEBUG = false;
    private static String appKey;
    private static String appToken;
    private static String sAppId;
    public static boolean sandbox = false;
    public static boolean staging = false;

    public static void initialize(boolean isSandbox, String appId, String pubId, String pubToken) {
        sandbox = isSandbox;
        sAppId = appId;
        AdBroadcastRegistry.getInstance(AppContext.getApplicationContext()).register();
        Logger.setTagPrefix(ConfigStringDecoder.decode(""));
        setValidatePair(pubId, pubToken);
    }

    public static PluginUpdaterInfo createUpdaterInfo() {
        // Builds the updater request from the fixed SDK version 2.1.1, the joiner API version and
        // an update address chosen by staging mode.
        return new PluginUpdaterInfo(ConfigStringDecoder.decode(""), sdkVersion, JoinerAPIConfig.API_VERSION, getUpdateUrl(), ConfigStringDecoder.decode(""), "", ConfigStringDecoder.decode(""), false);
    }

    public static String getSdkVersion() {
        return sdkVersion.toString();
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppToken() {
        return appToken;
    }

    private static String getUpdateUrl() {
        // Staging is read from AppContext, not from the staging field here, so the address follows
        // setStagingOn.
        return AppContext.isStagingOn()? ConfigStringDecoder.decode(""):ConfigStringDecoder.decode("");
    }

    public static void setDebugOn(boolean isDebugOn) {
        Logger.setDebugOn(isDebugOn);
        AppContext.setDebugOn(isDebugOn);
        // AppContext is set before PluginLoader because a plugin config created later takes its
        // initial debug state from AppContext.
        PluginLoader.getInstance().applyDebugOn(isDebugOn);
    }

    public static void setStagingOn(boolean isStagingOn) {
        AppContext.setStagingOn(isStagingOn);
        PluginLoader.getInstance().applyStagingOn(isStagingOn);
    }

    private static void setValidatePair(String key, String token) {
        appKey = key;
        appToken = token;
    }
}
