/*
 * Robolectric tests of ReportSender, read back through the report log that the ReportManager stub
 * writes under its tag. setUp clears the singleton, so each test's init call builds a new one. The
 * first test sends one report of each kind and compares the logged lines. The second shows that an
 * empty package name yields no bid522 line.
 */
package com.xiaomi.gamecenter.wxwap.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;

import com.wali.gamecenter.report.ReportManager;
import com.wali.gamecenter.report.ReportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {

    @Before
    public void setUp() throws Exception {
        Field instance = ReportSender.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void reportsLandInReportLog() {
        Application app = RuntimeEnvironment.getApplication();
        ReportSender.init(app, "2882303761517");
        ReportSender sender = ReportSender.getInstance();
        sender.sendReport(3010);
        sender.sendReportWithIndex("order-1", 3011);
        sender.sendTypedReport("order-2", ReportType.LOGIN, 3012);
        sender.sendBid522Report();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ReportManager.TAG);
        // Exactly one line per send call, in the order of the calls.
        assertEquals(4, logs.size());
        String own = "pkg=" + app.getPackageName() + "&appid=2882303761517";
        assertTrue(logs.get(0).msg.matches("xmsdk " + own + "&num=3010&client=&cpChannel=&ver=&index=[0-9a-f]{32}"));
        // Client, cpChannel and ver are logged as empty values rather than left out, because
        // deliver drops only null fields. The type field appears only in the typed report, between
        // cpChannel and ver, following XmsdkReport's field order.
        assertEquals("xmsdk " + own + "&num=3011&client=&cpChannel=&ver=&index=order-1", logs.get(1).msg);
        assertEquals("xmsdk " + own + "&num=3012&client=&cpChannel=&type=LOGIN&ver=&index=order-2", logs.get(2).msg);
        assertEquals("bid522 " + own + "&channelId=&ver=&from=", logs.get(3).msg);
    }

    @Test
    public void skippedPackageSendsNoBid522() {
        // the skipped packages' names are hidden: "" stands for them
        ReportSender.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "";
            }
        }, "2882303761517");
        // With the package name overridden to "", sendBid522Report never reaches ReportManager, so
        // the tag has no lines at all.
        ReportSender.getInstance().sendBid522Report();
        assertTrue(ShadowLog.getLogsForTag(ReportManager.TAG).isEmpty());
    }
}
