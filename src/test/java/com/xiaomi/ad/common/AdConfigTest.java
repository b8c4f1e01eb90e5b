/*
 * Checks AdConfig: initialize registers the action receiver and keeps the app key and token, and
 * the debug and staging flags reach the plug-in configuration held by PluginLoader. setUp clears
 * the PluginLoader and AdBroadcastRegistry singletons by reflection. tearDown clears them again
 * and turns off the debug, staging and logger flags, so the next test starts clean. pluginConfig()
 * reads the loader's private config field. Plug-in loads run on ThreadPools.executor, and the
 * tests wait for them either with get() or by polling the pool's counters.
 */
package com.xiaomi.ad.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ThreadPools;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.ad.plugin.PluginMimoNativeAd;
import com.xiaomi.ad.plugin.PluginMimoPluginConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Both singletons are cleared so getInstance builds new ones bound to the current
        // application.
        setStatic(PluginLoader.class, "instance");
        setStatic(AdBroadcastRegistry.class, "instance");
    }

    @After
    public void tearDown() throws Exception {
        // Running setUp again also clears the singletons after each test.
        setUp();
        AppContext.setDebugOn(false);
        AppContext.setStagingOn(false);
        Logger.setDebugOn(false);
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static PluginMimoPluginConfig pluginConfig() throws Exception {
        Field field = PluginLoader.class.getDeclaredField("pluginConfig");
        field.setAccessible(true);
        // Reads the config of the current loader instance; it belongs to whichever plug-in that
        // loader last loaded.
        return (PluginMimoPluginConfig) field.get(PluginLoader.getInstance());
    }

    @Test
    public void initializeRegistersKeepsPairAndFlagsReachThePlugin() throws Exception {
        AdConfig.initialize(true, "app", "key", "token");
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ActionReceiver));
        assertEquals("key", AdConfig.getAppKey());
        assertEquals("token", AdConfig.getAppToken());

        // Loads the plug-in on the pool and waits; debugOn is still false because debug was off at
        // initialize.
        ThreadPools.executor.submit(() -> PluginLoader.getInstance().loadPlugin()).get();
        assertFalse(pluginConfig().debugOn);
        // Flags set after the load reach both AppContext and the plug-in config that is already
        // loaded.
        AdConfig.setDebugOn(true);
        AdConfig.setStagingOn(true);
        assertTrue(AppContext.isDebugOn() && AppContext.isStagingOn());
        assertTrue(pluginConfig().debugOn);
        assertTrue(pluginConfig().stagingOn);
    }

    @Test
    public void pluginLoadsOnceWithItsConfigAndMakesNativeAds() throws Exception {
        // Debug is switched on before initialize, so the load copies it into the config while
        // staging stays false.
        AppContext.setDebugOn(true);
        AdConfig.initialize(false, "app", "key", "token");
        PluginLoader loader = PluginLoader.getInstance();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.executor;
        // Baseline count of completed tasks, used to notice when the asynchronous load task has
        // finished.
        long done = pool.getCompletedTaskCount();
        loader.loadPluginAsync();
        // the loaded flag is set before the plug-in's config: wait for the load task itself to end
        for (int i = 0; i < 500 && (pool.getCompletedTaskCount() == done || pool.getActiveCount() > 0); i++) {
            Thread.sleep(10);
        }
        assertTrue(loader.isLoadSucceeded());
        PluginMimoPluginConfig config = pluginConfig();
        assertTrue(config.debugOn);
        assertFalse(config.stagingOn);
        assertEquals("key", config.key);
        assertEquals("token", config.token);
        assertEquals("2.1.1", config.version);
        assertEquals(AdConfig.getSdkVersion(), config.sdkVersion);

        // createNativeAd uses the plug-in that is already loaded: the config object stays the same
        // one, so no second load happens.
        Object ad = ThreadPools.executor.submit(loader::createNativeAd).get();
        assertTrue(ad instanceof PluginMimoNativeAd);
        assertSame(config, pluginConfig());
    }

    @Test
    public void registeredReceiverHearsItsBroadcast() {
        // Registration must use RECEIVER_NOT_EXPORTED, as the check below requires.
        AdBroadcastRegistry.getInstance(app).register();
        // other apps' broadcasts don't reach it
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ActionReceiver
                && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        // every action's name is hidden, so each broadcast it listens for reads as the first: debug on
        app.sendBroadcast(new Intent(ConfigStringDecoder.decode("")));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast is delivered when the main looper drains, and its handling turns debug on
        // in AppContext.
        assertTrue(AppContext.isDebugOn());
    }
}
