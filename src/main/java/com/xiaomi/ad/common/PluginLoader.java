/*
 * Loads the ad plugin at most once per process and hands out objects built from its class loader.
 * Callers reach the plugin through getClassLoader, which runs loadPlugin on every call. The first
 * successful load stores the plugin, builds a config object and pushes debug, staging, credentials
 * and versions into it. A failed load is only logged; it leaves the plugin unset, and the next
 * call tries again. The apply and set methods do nothing until the config object exists.
 */
package com.xiaomi.ad.common;

import com.miui.zeus.log.Logger;
import com.miui.zeus.pm.manager.IPlugin;
import com.miui.zeus.pm.manager.PluginFactory;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ThreadPools;
import com.miui.zeus.utils.device.DeviceInfo;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoPluginConfig;

public final class PluginLoader {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PluginLoader instance;
    private volatile IPlugin plugin;
    private IPluginMimoPluginConfig pluginConfig;
    /**
     * Set only on success, so after a failed attempt the next loadPlugin call tries again.
     */
    private volatile boolean mLoadSucceeded;

    private PluginLoader() {
    }

    public static PluginLoader getInstance() {
        if (instance == null) {
            synchronized (PluginLoader.class) {
                if (instance == null) {
                    instance = new PluginLoader();
                }
            }
        }
        return instance;
    }

    // Loads the plugin once, blocking the calling thread.
    final void loadPlugin() {
        DeviceInfo.assertNotMainThread();
        // Locks on the singleton itself, so concurrent callers wait for one blocking load instead
        // of starting several.
        synchronized(instance) {
            if(!this.mLoadSucceeded) {
                IPlugin plugin = null;
                try {
                    plugin = PluginFactory.getPluginManager().loadPluginBlocked(AdConfig.createUpdaterInfo());
                } catch (Exception e) {
                    Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
                }
                if(plugin == null) {
                    Logger.error(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                } else {
                    Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    // The flag must be set before setupPluginConfig because that step re-enters
                    // loadPlugin through getClassLoader. The lock is re-entrant, so the same
                    // thread gets in, and the flag makes it skip straight to the plugin already
                    // assigned here.
                    this.mLoadSucceeded = true;
                    this.plugin = plugin;
                    this.setupPluginConfig();
                }
            }
        }
    }

    private IPlugin getPlugin() {
        // Every lookup runs loadPlugin, so each public path through here carries the main-thread
        // check and may block until a load finishes.
        this.loadPlugin();
        return this.plugin;
    }

    private IPluginMimoPluginConfig createPluginConfig() {
        ClassLoader classLoader = this.getClassLoader();
        if(classLoader == null) {
            return null;
        }
        try {
            return IPluginMimoPluginConfig.Joiner.join(classLoader);
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            return null;
        }
    }

    private void setupPluginConfig() {
        this.pluginConfig = this.createPluginConfig();
        // Debug and staging are read from AppContext, so switches made before the plugin loaded
        // take effect now.
        this.applyDebugOn(AppContext.isDebugOn());
        this.applyStagingOn(AppContext.isStagingOn());
        // Each setter catches and logs its own exception, so a failure in one still lets the rest
        // run.
        this.applyValidatePair();
        this.setVersion(this.plugin.getVersion().toString());
        this.setSdkVersion(AdConfig.getSdkVersion());
    }

    private void applyValidatePair() {
        if(this.pluginConfig != null) {
            try {
                Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + AdConfig.getAppKey());
                this.pluginConfig.setValidatePair(AdConfig.getAppKey(), AdConfig.getAppToken());
            } catch (Exception e) {
                Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            }
        }
    }

    private void setSdkVersion(String value) {
        if(this.pluginConfig != null) {
            try {
                Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + value);
                this.pluginConfig.setSdkVersion(value);
            } catch (Exception e) {
                Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            }
        }
    }

    private void setVersion(String version) {
        if(this.pluginConfig != null) {
            try {
                Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + version);
                this.pluginConfig.setVersion(version);
            } catch (Exception e) {
                Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            }
        }
    }

    public final void loadPluginAsync() {
        // Submits the work to the shared pool and returns at once; the two decoded strings go to
        // PluginLoadTask unchanged.
        ThreadPools.executor.execute(new PluginLoadTask(this, ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("")));
    }

    public final boolean isLoadSucceeded() {
        return this.mLoadSucceeded;
    }

    public final IPluginMimoNativeAd createNativeAd() {
        ClassLoader classLoader = this.getClassLoader();
        if(classLoader == null) {
            return null;
        }
        try {
            // Builds a new bridge from the plugin's class loader on every call; null means either
            // no loader or a join failure.
            return IPluginMimoNativeAd.Joiner.join(classLoader);
        } catch (Exception e) {
            Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            return null;
        }
    }

    public final ClassLoader getClassLoader() {
        IPlugin plugin = this.getPlugin();
        if(plugin != null) {
            try {
                return plugin.getClassLoader();
            } catch (Exception e) {
                Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
                return null;
            }
        }
        return null;
    }

    public final void applyDebugOn(boolean on) {
        // Before setupPluginConfig runs this is a no-op; AdConfig.setDebugOn has already stored
        // the value in AppContext for later.
        if(this.pluginConfig != null) {
            try {
                Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + on);
                this.pluginConfig.setDebugOn(on);
            } catch (Exception e) {
                Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            }
        }
    }

    public final void applyStagingOn(boolean on) {
        if(this.pluginConfig != null) {
            try {
                Logger.logInfo(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + on);
                this.pluginConfig.setStagingOn(on);
            } catch (Exception e) {
                Logger.errorWith(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""), e);
            }
        }
    }
}
