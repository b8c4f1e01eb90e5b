/*
 * Loads the core from the file at apkPath with a DexClassLoader whose parent is the app's class
 * loader. It creates the module through a static factory method that takes a Context, then calls
 * the module's methods by reflection. The module field is set only on success, so each
 * ensureLoaded call after a failure tries again. All reflective calls go through one helper that
 * returns null when no module is loaded or the call throws.
 */
package com.xiaomi.analytics.internal.connection;

import android.content.Context;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.InternalConstants;
import com.xiaomi.analytics.internal.SdkVersion;
import com.xiaomi.analytics.internal.util.LogUtils;

import dalvik.system.DexClassLoader;

/**
 * The core module loaded from a core file with a dex class loader. Where the host can't load it,
 * it logs and gives no module: its version is the default one and its events are dropped.
 */
public class DexModuleLoader implements RemoteModule {
    private static final String TAG = "DexModuleLoader";
    private final Context mContext;
    private final String apkPath;
    private final String dir;
    private volatile Object module;

    public DexModuleLoader(Context context, String apkPath, String dir) {
        mContext = context;
        this.apkPath = apkPath;
        this.dir = dir;
    }

    @Override
    public synchronized void ensureLoaded() {
        if (module != null) {
            return;
        }
        try {
            // dir serves both as the optimized dex directory and as the native library search
            // path.
            ClassLoader loader = new DexClassLoader(apkPath, dir, dir, mContext.getClassLoader());
            Class<?> c = loader.loadClass(ConfigStringDecoder.decode(""));
            // invoke gets a null target because the factory method is static.
            module = c.getMethod(ConfigStringDecoder.decode(""), Context.class).invoke(null, mContext);
        } catch (Throwable e) {
            LogUtils.logWarn(TAG, "core file not loaded: " + apkPath, e);
        }
    }

    /**
     * A null type selects a no-argument method; otherwise the method with exactly that parameter
     * type, so boolean.class matches only a primitive boolean parameter.
     */
    private Object call(String name, Class<?> type, Object arg) {
        Object core = module;
        if (core == null) {
            return null;
        }
        try {
            return type == null ? core.getClass().getMethod(name).invoke(core)
                    : core.getClass().getMethod(name, type).invoke(core, arg);
        } catch (Throwable e) {
            LogUtils.logWarn(TAG, "core call failed", e);
            return null;
        }
    }

    @Override
    public SdkVersion getVersion() {
        Object version = call(ConfigStringDecoder.decode(""), null, null);
        // A null result, whether from no module or a failed call, gives the default version.
        return version != null ? new SdkVersion(version.toString()) : InternalConstants.DEFAULT_VERSION;
    }

    @Override
    public void setDebugOn(boolean debugOn) {
        call(ConfigStringDecoder.decode(""), boolean.class, debugOn);
    }

    @Override
    public void trackEvent(String event) {
        // Checked here too, so an event dropped for lack of a module is logged with its own
        // message.
        if (module == null) {
            LogUtils.logWarn(TAG, "no module loaded, event dropped", null);
            return;
        }
        call(ConfigStringDecoder.decode(""), String.class, event);
    }
}
