package com.xiaomi.ad.plugin;

import com.xiaomi.ad.api.IPluginMimoPluginConfig;

/**
 * Stand-in for the ad plug-in's config, served by the stand-in plug-in manager: it keeps what it is set to.
 */
public class PluginMimoPluginConfig implements IPluginMimoPluginConfig {
    public String key;
    public String token;
    public String sdkVersion;
    public String version;
    public boolean debugOn;
    public boolean stagingOn;

    @Override
    public void setValidatePair(String key, String token) {
        this.key = key;
        this.token = token;
    }

    @Override
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void setDebugOn(boolean on) {
        this.debugOn = on;
    }

    @Override
    public void setStagingOn(boolean on) {
        this.stagingOn = on;
    }
}
