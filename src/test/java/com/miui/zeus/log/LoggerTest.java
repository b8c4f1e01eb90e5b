/*
 * Tests Logger's tag prefixing, level filtering and long-message splitting by reading
 * Robolectric's captured log. The prefix in force when the test object is built is saved, and the
 * after-method puts it back and turns debug output off again.
 */
package com.miui.zeus.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * Captured before the test changes the prefix, so restore can set it back.
     */
    private final String savedPrefix = Logger.prefixTag("");

    @After
    public void restore() {
        Logger.setTagPrefix(savedPrefix);
        Logger.setDebugOn(false);
    }

    @Test
    public void prefixesTagsPrintsByLevelAndSplitsLongMessages() {
        Logger.setTagPrefix("zeus-");
        // With debug off, info and debug are dropped, and only warn and error reach the log under
        // tag zeus-T.
        Logger.setDebugOn(false);
        ShadowLog.clear();
        Logger.info("T", "info");
        Logger.debug("T", "debug", null);
        Logger.warn("T", "warn");
        Logger.error("T", "error");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("zeus-T");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals(Log.ERROR, logs.get(1).type);

        Logger.setDebugOn(true);
        ShadowLog.clear();
        // A 6001-character message of 3000 a's, 3000 b's and one c. It is split into
        // 3000-character pieces, giving three entries.
        Logger.logInfo("T", new String(new char[3000]).replace('\0', 'a') + new String(new char[3000]).replace('\0', 'b') + "c");
        Logger.debug("T", "debug", null);
        logs = ShadowLog.getLogsForTag("zeus-T");
        // Three pieces of the info message, plus the debug line now that debug is on.
        assertEquals(4, logs.size());
        assertEquals(3000, logs.get(0).msg.length());
        assertEquals('b', logs.get(1).msg.charAt(0));
        assertEquals("c", logs.get(2).msg);
        assertEquals(Log.DEBUG, logs.get(3).type);
    }
}
