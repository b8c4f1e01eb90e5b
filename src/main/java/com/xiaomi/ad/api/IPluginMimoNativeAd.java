package com.xiaomi.ad.api;

// A native ad made by the ad plug-in.
public interface IPluginMimoNativeAd {
    void init(String tagId, String configKey, IPluginMimoNativeAdListener listener);

    void load(String payload);

    void destroy();

    final class Joiner {
        private static final String PLUGIN_CLASS = "com.xiaomi.ad.plugin.PluginMimoNativeAd";

        private Joiner() {
        }

        // Makes the plug-in's native ad from the plug-in's class loader.
        public static IPluginMimoNativeAd join(ClassLoader classLoader) throws Exception {
            return (IPluginMimoNativeAd) classLoader.loadClass(PLUGIN_CLASS).getDeclaredConstructor().newInstance();
        }
    }
}
