/*
 * Drives the plugin-stat startup path under Robolectric and judges the outcome by what is printed
 * to System.err. A stub IRemoteValidator, registered for a component, records each app token it is
 * asked to verify and approves it. A usage event marks the app as in the foreground, and
 * PluginStat.init starts everything. Each report's attempt is recognised by a
 * MalformedURLException stack trace ending in a given StatReporter anonymous runnable. setUp
 * clears the MiGamePluginStat singleton and redirects stderr into a buffer; tearDown puts stderr
 * back.
 */
package com.xiaomi.game.plugin.stat.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import com.xiaomi.game.plugin.stat.MiGamePluginStat;
import com.xiaomi.gamecenter.alipay.report.PluginStat;
import com.xiaomi.ipc.validator.IRemoteValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {
    /**
     * The original stream is kept so tearDown can restore it; otherwise later tests would keep
     * writing into this buffer.
     */
    private final PrintStream err = System.err;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        Field instance = MiGamePluginStat.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Nulling the static sInstance by reflection makes init build a new instance rather than
        // reuse one from an earlier test.
        instance.set(null, null);
        // Autoflush is on so each stack trace reaches the buffer at once, since the polling loops
        // read it while other threads are still running.
        System.setErr(new PrintStream(printed, true));
    }

    @After
    public void tearDown() {
        System.setErr(err);
    }

    // the URL of a report stops at the hidden stat server address, in the report's own runnable
    private boolean stoppedAtServerAddress(String runnable) {
        // DOTALL lets the match span lines. The tempered part allows no other "Exception" between
        // the MalformedURLException and the frame, so the runnable must belong to that same trace.
        // For runnable "1", the trace must end at "StatReporter$1.run".
        return Pattern.compile("MalformedURLException((?!Exception).)*StatReporter\\$" + runnable + "\\.run",
                Pattern.DOTALL).matcher(printed.toString()).find();
    }

    @Test
    public void startupReportValidatorAndUsageTimer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> verified = new CopyOnWriteArrayList<String>();
        IRemoteValidator.Stub validator = new IRemoteValidator.Stub() {
            @Override
            public boolean verify(String appId, String appToken, String miuiVersion, String firmwareVersion) {
                verified.add(appToken);
                return true;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("validator", "Validator"), validator);
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        // The event is stamped 5 seconds in the past, so the app is already in the foreground
        // before init runs.
        usage.addEvent(app.getPackageName(), System.currentTimeMillis() - 5000, UsageEvents.Event.MOVE_TO_FOREGROUND);

        PluginStat.init(app);

        long deadline = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for both the validator call and the startup report. The main
        // looper is idled each round because the bind's connection callback is delivered there.
        while ((verified.isEmpty() || !stoppedAtServerAddress("1")) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(app.getPackageName(), verified.get(0));
        assertTrue(stoppedAtServerAddress("1"));

        Thread.sleep(1500); // the timer has seen the app in the foreground
        // Another package moving to the foreground after the app's own event is what the test
        // expects to set off the report in StatReporter$4.
        usage.addEvent("com.example.other", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        deadline = System.currentTimeMillis() + 5000;
        // This wait does not idle the main looper, so the expected report must come from another
        // thread.
        while (!stoppedAtServerAddress("4") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(stoppedAtServerAddress("4"));
    }
}
