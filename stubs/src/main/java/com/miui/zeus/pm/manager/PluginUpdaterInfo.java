package com.miui.zeus.pm.manager;

import com.miui.zeus.utils.Version;

/**
 * Stand-in for the ad plug-in service's update request: what the SDK asks the plug-in manager for.
 * The stand-in manager downloads nothing, so it keeps only the SDK version.
 */
public class PluginUpdaterInfo {
    final Version sdkVersion;

    public PluginUpdaterInfo(String pluginName, Version sdkVersion, int apiVersion, String updateUrl,
                             String assetName, String assetMd5, String signature, boolean forceUpdate) {
        this.sdkVersion = sdkVersion;
    }
}
