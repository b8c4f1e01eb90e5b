/*
 * Tests the report2 stats package: crash handling, then the throttle and same-day helpers in
 * DeviceInfo. The first test installs a recording default handler, initialises stats, and waits
 * until a session start is stored. It then feeds a crash to whatever default handler is now
 * installed. It checks that the crash text was logged and that the same Throwable reached the
 * handler that was installed before. The second test checks what DeviceInfo reports when its saves
 * return false.
 */
package com.xiaomi.game.plugin.stat.report2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.game.plugin.stat.MiGamePluginStat;
import com.xiaomi.game.plugin.stat.log.StatHelper;
import com.xiaomi.gamecenter.wxwap.stats.PluginStatInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

	@Test
	public void crashIsReportedThenHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the MiGamePluginStat singleton makes initStat run a full initialisation in this
		// test.
		Field instance = MiGamePluginStat.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		final List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
		// The default handler is process-wide, so the previous one is saved and restored in
		// finally to keep it from leaking into other tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				handedOn.add(e);
			}
		});
		// Debug output is enabled because the crash is later looked for in ShadowLog.
		StatHelper.setDebugEnabled(true);
		try {
			PluginStatInitializer.initStat(app);
			SharedPreferences session = app.getSharedPreferences(SessionManager.PREFS_NAME, Context.MODE_PRIVATE);
			long deadline = System.currentTimeMillis() + 5000;
			// The session start is written off the test thread, so the test polls for up to 5
			// seconds in 20 ms steps.
			while (!session.contains(SessionManager.KEY_SESSION_START) && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			assertTrue(session.contains(SessionManager.KEY_SESSION_START));

			RuntimeException crash = new RuntimeException("boom");
			// After initStat, the installed default handler is expected to wrap the recorder
			// above. Calling it directly avoids actually killing a thread.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			// assertSame requires the very same Throwable object to be handed on, not a wrapper.
			assertSame(crash, handedOn.get(0));
			boolean reported = false;
			// Scans entries logged under the empty tag for the crash's toString, here
			// "java.lang.RuntimeException: boom".
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("")) {
				reported |= item.msg.equals(crash.toString());
			}
			assertTrue(reported);
			// the report's query stops at the hidden charset name: nothing is stored
			assertNull(DeviceInfo.getCachedSession(app));
		} finally {
			// Both settings are global, so they are undone even when an assertion throws.
			StatHelper.setDebugEnabled(false);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void hiddenKeysKeepThrottleOpenAndDayDone() {
		Application app = RuntimeEnvironment.getApplication();
		// the last-sent stamp's key is hidden: no stamp is kept, so the one-a-minute throttle stays open
		assertFalse(DeviceInfo.saveLastSentTime(app));
		assertTrue(DeviceInfo.isThrottleExpired(app));
		// the date pattern and the last-day key are hidden: "" equals "", so the daily upload counts as done
		assertEquals("", DeviceInfo.getTimestamp());
		assertFalse(DeviceInfo.saveCurrentDate(app));
		assertTrue(DeviceInfo.isSameDay(app));
	}
}
