/*
 * Checks a crash handler built through its private constructor. init rejects a null context or an
 * empty key and installs the handler as the thread default, in front of the one set in setUp,
 * which only records every throwable it receives. Each crash is counted and sent to ReportService
 * when no keyword is registered or when the crash's trace contains a registered keyword, and then
 * it is passed on to the earlier handler. The default handler captured when the test object is
 * created is put back after each test.
 */
package com.miui.zeus.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miui.zeus.utils.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the field is initialized, before setUp replaces the default handler.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> passedOn = new ArrayList<>();
    private CrashMonitor monitor;

    @Before
    public void setUp() throws Exception {
        AppContext.init(app);
        // Installed before init so the monitor finds this recorder as the handler to chain to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        Constructor<CrashHandler> constructor = CrashHandler.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // The constructor is private, so reflection builds the instance, which is then used
        // through the CrashMonitor type.
        monitor = constructor.newInstance();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private void crash(String message) {
        // Calls the current default handler directly on the test thread, so no thread actually
        // dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(message));
    }

    @Test
    public void initRefusesNullContextAndEmptyKey() {
        assertThrows(IllegalArgumentException.class, () -> monitor.init(null, "key"));
        assertThrows(IllegalArgumentException.class, () -> monitor.init(app, ""));
    }

    @Test
    public void countsAndReportsCrashesByKeywordThenPassesThemOn() {
        monitor.init(app, "app-key");
        // The counter is cleared first so the expected counts of 1 and 2 do not depend on any
        // earlier value.
        monitor.clearCrashCount();

        crash("any");            // no keyword yet: every crash is reported
        assertEquals(1, monitor.getCrashCount());
        // getNextStartedService removes the intent it returns, so a later null means no new report
        // was started.
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(ReportService.class.getName(), report.getComponent().getClassName());
        // The extras' keys are hidden and equal: the app key, put last, is all that is left.
        assertEquals("app-key", report.getStringExtra(""));

        monitor.addKeyword("boom");
        crash("other");          // no keyword in the trace: not reported
        assertEquals(1, monitor.getCrashCount());
        assertNull(shadowOf(app).getNextStartedService());
        crash("boom here");
        assertEquals(2, monitor.getCrashCount());
        assertEquals(ReportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // All three crashes reach the earlier handler in order, whether they were reported or not.
        assertEquals(Arrays.asList("any", "other", "boom here"), Arrays.asList(passedOn.get(0).getMessage(),
                passedOn.get(1).getMessage(), passedOn.get(2).getMessage()));
        monitor.clearCrashCount();
        assertEquals(0, monitor.getCrashCount());
    }
}
