package com.miui.zeus.pm.manager;

import com.miui.zeus.utils.Version;

/**
 * Stand-in for the ad plug-in service's plug-in manager. It neither downloads nor updates:
 * it serves the stand-in ad plug-in (package com.xiaomi.ad.plugin) from the app's own class loader,
 * as the version of the SDK that asks for it.
 */
public class PluginManager {
    public IPlugin loadPluginBlocked(PluginUpdaterInfo info) {
        final ClassLoader classLoader = PluginManager.class.getClassLoader();
        final Version version = info.sdkVersion;
        return new IPlugin() {
            @Override
            public ClassLoader getClassLoader() {
                return classLoader;
            }

            @Override
            public Version getVersion() {
                return version;
            }
        };
    }
}
