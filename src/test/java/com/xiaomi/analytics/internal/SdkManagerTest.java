/*
 * Checks the analytics SDK manager: which core it chooses, how the prepared listener and the
 * policy reach that core, downloading a new core after an update check, broadcasts that change its
 * flags, and the helpers for version comparison, interval timing and update scheduling. freshStart
 * clears four singletons, the debug and config flags and the server property; it runs before and
 * after each test and from other test classes. await polls a condition up to 500 times, draining
 * the main looper and sleeping 20 ms each round, and then asserts it. The update test serves a
 * check reply and a zipped core from a local HttpServer.
 */
package com.xiaomi.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;


import com.miui.analytics.AnalyticsService;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.PolicyConfiguration;
import com.xiaomi.analytics.internal.connection.CoreServiceManagerTest;
import com.xiaomi.analytics.internal.connection.DexModuleLoader;
import com.xiaomi.analytics.internal.connection.RemoteModule;
import com.xiaomi.analytics.internal.util.LogUtils;
import com.xiaomi.analytics.internal.util.ThreadPool;
import com.xiaomi.analytics.internal.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    private Application app;

    /** Forgets the singletons and flags that an earlier test's application left behind. */
    public static void freshStart() throws Exception {
        // ActionReceiverRegistry keeps its singleton in a field named instance; the other three
        // use sInstance.
        for (Class<?> c : new Class<?>[] {Analytics.class, SdkManager.class, UpdateScheduler.class, ActionReceiverRegistry.class}) {
            Field f = c.getDeclaredField(c == ActionReceiverRegistry.class ? "instance" : "sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        LogUtils.debugEnabled = false;
        ActionReceiverRegistry.sConfigFlag = false;
        // With the server property cleared, update checks have no server to ask until a test sets
        // the property.
        System.clearProperty(ConfigFetchTask.SERVER_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshStart();
    }

    @After
    public void tearDown() throws Exception {
        freshStart();
    }

    /**
     * Gives up after about 10 s and then fails with a plain assertion error if the condition is
     * still false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void getInstanceSelectsTheSystemServiceCore() throws Exception {
        CoreServiceManagerTest.bindStandInService(app);
        Analytics.getInstance(app);
        // Analytics.getInstance creates the SdkManager singleton as a side effect, which is read
        // here.
        SdkManager manager = SdkManager.sInstance;
        await(() -> manager.initialized);
        // the asset copy and the file copy stop at their hidden names and paths: the system service wins
        assertSame(manager.fallbackSdk, manager.getCurrentSdk());
        // The reported version is the connected service's VERSION.
        assertEquals(AnalyticsService.VERSION, manager.getVersion().toString());
    }

    @Test
    public void policyAndListenerGetTheCore() throws Exception {
        CoreServiceManagerTest.bindStandInService(app);
        SdkManager manager = SdkManager.getInstance(app);
        List<RemoteModule> prepared = new CopyOnWriteArrayList<>();
        List<RemoteModule> applied = new CopyOnWriteArrayList<>();
        // PolicyConfiguration is written as a lambda that records every module the policy is
        // applied to.
        PolicyConfiguration policy = applied::add;
        manager.setSdkCorePreparedListener(prepared::add);
        manager.setPolicyConfiguration(policy);
        await(() -> manager.initialized);
        // After initialization, the listener and the policy each receive the fallback core exactly
        // once.
        assertEquals(Arrays.asList(manager.fallbackSdk), prepared);
        assertEquals(Arrays.asList(manager.fallbackSdk), applied);
        // Setting the policy again after initialization applies it at once to the current core, so
        // the list grows to 2.
        manager.setPolicyConfiguration(policy);
        assertEquals(2, applied.size());
        assertEquals(AnalyticsService.VERSION, manager.getVersion().toString());
    }

    @Test
    public void updateCheckDownloadsTheCoreAndTheListenerInstallsIt() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip holding one 3-byte classes.dex entry; the downloaded file must match these bytes
        // exactly.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] {1, 2, 3});
        }
        byte[] core = zip.toByteArray();
        // Port 0 lets the system pick a free port, and base is built from the port actually
        // chosen.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The check reply points to /core and reports version 9.0.0.
        server.createContext("/check", ex -> reply(ex, ("{\"url\":\"" + base + "/core\",\"version\":\"9.0.0\"}").getBytes()));
        server.createContext("/core", ex -> reply(ex, core));
        server.start();
        try {
            SdkManager manager = SdkManager.getInstance(app);
            await(() -> manager.initialized);
            // the app's own check (no server set yet) ends first, so one download feeds the listener
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.EXECUTOR;
            // Waits until the pool has no active or queued task, so the earlier check cannot reach
            // the listener.
            await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            System.setProperty(ConfigFetchTask.SERVER_PROPERTY, base + "/check");
            // with no core module yet, the check always updates and the listener loads the new file
            manager.currentSdk = null;
            // The check runs on the test thread, and the download and install finish
            // asynchronously, which is why the next line waits.
            new UpdateCheckTask(manager).run();
            await(() -> manager.currentSdk instanceof DexModuleLoader);
            File file = new File(manager.getSdkFilePath());
            assertTrue(Arrays.equals(core, Files.readAllBytes(file.toPath())));
            // the core class's name is a hidden string: loading stops there and the module keeps the default version
            assertEquals(InternalConstants.DEFAULT_VERSION, manager.currentSdk.getVersion());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Sends a 200 status with the exact body length, and closing the stream ends the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Test
    public void updateCheckWithoutServerLogsAndEnds() throws Exception {
        SdkManager manager = SdkManager.getInstance(app);
        await(() -> manager.initialized);
        manager.currentSdk = null;
        // With no server set, the check only logs; after 300 ms currentSdk is still null and no
        // core file exists.
        new UpdateCheckTask(manager).run();
        Thread.sleep(300);
        assertNull(manager.currentSdk);
        assertFalse(new File(manager.getSdkFilePath()).isFile());
    }

    @Test
    public void broadcastsFlipTheFlagsAndTheDelayedCheckLoadsThePendingCore() throws Exception {
        SdkManager manager = SdkManager.getInstance(app);
        await(() -> manager.initialized);
        ActionReceiverRegistry.getInstance(app).registerReceivers();
        // A pending module whose paths point nowhere, used to see whether the delayed check
        // installs it.
        RemoteModule pending = new DexModuleLoader(app, "missing", "missing");
        manager.pendingSdk = pending;
        // every action name is a hidden string, so one broadcast matches the first branch of both receivers
        app.sendBroadcast(new Intent(""));
        shadowOf(Looper.getMainLooper()).idle();
        // One broadcast turns on debug logging, marks the manager active and records the action
        // time.
        assertTrue(LogUtils.debugEnabled);
        assertTrue(manager.active);
        assertTrue(manager.lastActionTime > 0);

        // Moves the last action time back by one interval, so the delayed check sees the interval
        // as elapsed.
        manager.lastActionTime -= manager.getInterval();
        new DelayedCheckTask(manager).run();
        // The delayed check makes the pending module current, clears pendingSdk and unregisters
        // the timeout receiver.
        assertNull(manager.pendingSdk);
        assertSame(pending, manager.getCurrentSdk());
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == manager.timeoutReceiver));
    }

    @Test
    public void compareVersionIsNumericPartByPart() {
        // Parts are compared as numbers (10 > 9), so 1.10.0 is newer than 1.9.9, and a missing
        // part counts as 0: 1.2 < 1.2.1, 2.0 equals 2.0.0, and an empty version equals 0.
        assertEquals(1, new SdkVersion("1.10.0").compareVersion(new SdkVersion("1.9.9")));
        assertEquals(-1, new SdkVersion("1.2").compareVersion(new SdkVersion("1.2.1")));
        assertEquals(0, new SdkVersion("2.0").compareVersion(new SdkVersion("2.0.0")));
        assertEquals(0, new SdkVersion("").compareVersion(new SdkVersion("0")));
    }

    @Test
    public void isIntervalElapsed() {
        long now = System.currentTimeMillis();
        // 1000 ms have passed against an interval of 500, so it has elapsed; no time has passed
        // against 60000, so it has not.
        assertTrue(TimeUtils.isIntervalElapsed(now - 1000, 500));
        assertFalse(TimeUtils.isIntervalElapsed(now, 60000));
    }

    @Test
    public void parseTimestampAndShouldUpdate() throws Exception {
        UpdateScheduler scheduler = UpdateScheduler.getInstance(app);
        // the separator is a hidden string ("" under the stand-in decoder): each character is a part
        assertEquals(5L, scheduler.parseTimestamp("a5"));
        long before = System.currentTimeMillis();
        // A value without the expected parts gives a time no earlier than the moment before the
        // call.
        assertTrue(scheduler.parseTimestamp("7") >= before);

        // A new scheduler with no saved time updates; once the current time is saved it does not.
        assertTrue(scheduler.shouldUpdate());
        scheduler.saveLastUpdateTime(System.currentTimeMillis());
        assertFalse(scheduler.shouldUpdate());
        // The saved time is set back to 0, so only the metadata flag can make the last check
        // return false.
        scheduler.saveLastUpdateTime(0);
        Bundle meta = new Bundle();
        meta.putBoolean("", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertFalse(scheduler.shouldUpdate());
    }
}
