package com.xiaomi.ad.api;

// The ad plug-in's settings, as the SDK hands them on.
public interface IPluginMimoPluginConfig {
    void setValidatePair(String key, String token);

    void setSdkVersion(String sdkVersion);

    void setVersion(String version);

    void setDebugOn(boolean on);

    void setStagingOn(boolean on);

    final class Joiner {
        private static final String PLUGIN_CLASS = "com.xiaomi.ad.plugin.PluginMimoPluginConfig";

        private Joiner() {
        }

        // Makes the plug-in's config from the plug-in's class loader.
        public static IPluginMimoPluginConfig join(ClassLoader classLoader) throws Exception {
            return (IPluginMimoPluginConfig) classLoader.loadClass(PLUGIN_CLASS).getDeclaredConstructor().newInstance();
        }
    }
}
