/*
 * Checks the path from ReportService to an analytics event, and the event reporter's upkeep of its
 * local log files. connectedAnalytics resets the analytics SDK, binds the service provided by
 * CoreServiceManagerTest and waits for the SDK manager to choose a core; other test classes reuse
 * it. Private reporter methods are called by reflection, each call on a new instance. After each
 * test, forget() clears the SDK state and the reporter singleton. onWorker runs a job on its own
 * thread and waits for it to finish.
 */
package com.miui.zeus.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.miui.analytics.AnalyticsService;
import com.miui.zeus.utils.AppContext;
import com.xiaomi.analytics.internal.SdkManager;
import com.xiaomi.analytics.internal.SdkManagerTest;
import com.xiaomi.analytics.internal.connection.CoreServiceManagerTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A fresh analytics SDK whose core is the connected stand-in of the system's analytics service. */
    public static AnalyticsService connectedAnalytics(Application app) throws Exception {
        SdkManagerTest.freshStart();
        AnalyticsService service = CoreServiceManagerTest.bindStandInService(app);
        SdkManager manager = SdkManager.getInstance(app);
        // Polls at most 500 times at 20 ms, about 10 s in all, and stops as soon as a core exists;
        // it returns even if none ever appears.
        for (int i = 0; i < 500 && manager.getCurrentSdk() == null; i++) {
            Thread.sleep(20);
        }
        // Drains the main looper so callbacks posted to the main thread while binding have run
        // before the service is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @After
    public void forget() throws Exception {
        SdkManagerTest.freshStart();
        Field instance = EventReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void onWorker(Runnable job) throws Exception {
        FutureTask<Void> task = new FutureTask<>(job, null);
        new Thread(task).start();
        // get() rethrows a failure in the job wrapped in an ExecutionException, which fails the
        // calling test.
        task.get();
    }

    @Test
    public void reportServiceTracksTheReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsService core = connectedAnalytics(app);
        // The host's APK: its digest's name is hidden, so the digest stops there (logged, null).
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        // The host's resource path is pointed at an empty temporary file, so the report reads a
        // real file when it looks at the APK.
        ReflectionHelpers.setField(loadedApk, "mResDir", tmp.newFile("base.apk").getPath());
        // Starting a report records an intent for ReportService, which is picked out of the
        // started services by class name.
        ReportService.startReport(app, true, "trace", "app-key");
        Intent intent = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> ReportService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        // The service is created with that same intent, and onHandleIntent is then called directly
        // on a worker thread instead of through a real service start.
        ReportService reportService = Robolectric.buildService(ReportService.class, intent).create().get();
        assertSame(app, AppContext.getApplicationContext());
        onWorker(() -> reportService.onHandleIntent(intent));
        List<String> events = core.getEvents();
        // One report gives exactly one analytics event.
        assertEquals(1, events.size());
        // The parameters' keys are hidden and equal: the last one, the debug-build flag, is left.
        assertTrue(events.get(0), events.get(0).contains("\"params\":{\"\":\"false\"}"));

        // File logging on: the event goes out, and the local log stops at its hidden file mode.
        EventReporter.getInstance().setFileLogEnabled(true);
        // The log is cleared so the check below only sees entries written during this report.
        ShadowLog.clear();
        onWorker(() -> EventReporter.getInstance().report("trace", "payload"));
        // The event still goes out while file logging is on, giving two events in all.
        assertEquals(2, core.getEvents().size());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable instanceof IllegalArgumentException));
    }

    private static Object call(String name, Object... args) throws Exception {
        // Each call makes a new EventReporter through the private constructor and invokes the
        // first declared method with a matching name, so overloads are not told apart.
        Constructor<EventReporter> constructor = EventReporter.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        for (Method m : EventReporter.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(constructor.newInstance(), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * setLength extends or truncates the file to the exact size without writing content.
     */
    private static void sized(File file, long length) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
    }

    @Test
    public void rotateLogFileRenamesAFullLogWithTheNextSuffix() throws Exception {
        File dir = tmp.newFolder();
        File log = new File(dir, "a");
        // 1048575 bytes is one byte under 1 MiB (1048576), which the first rotateLogFile call
        // below leaves in place.
        sized(log, 1048575);
        // An earlier piece: the filter's mark "Jw==" is in its name; the hidden separator splits it
        // into characters, so the suffix 3 is the one after the day's name.
        new File(dir, "a3Jw==").createNewFile();
        // Below the size limit the log is not renamed.
        call("rotateLogFile", dir, "a", log);
        assertTrue(log.exists());

        // At exactly 1048576 bytes the log is renamed with the next suffix after the existing 3,
        // and the renamed file keeps its full length.
        sized(log, 1048576);
        call("rotateLogFile", dir, "a", log);
        assertFalse(log.exists());
        assertEquals(1048576, new File(dir, "a4").length());
    }

    @Test
    public void trimOldFilesKeepsTheNewestThirty() throws Exception {
        File dir = tmp.newFolder();
        // Thirty-two files whose modification times are 1 s apart, so log0 is the oldest and log31
        // the newest.
        for (int i = 0; i < 32; i++) {
            File f = new File(dir, "log" + i);
            f.createNewFile();
            f.setLastModified(1000000000000L + i * 1000L);
        }
        // Trimming removes the oldest files until 30 remain, so with 32 files log0 and log1 go.
        call("trimOldFiles", dir);
        String[] left = dir.list();
        Arrays.sort(left);
        assertEquals(30, left.length);
        assertFalse(Arrays.asList(left).contains("log0"));
        assertFalse(Arrays.asList(left).contains("log1"));
    }
}
