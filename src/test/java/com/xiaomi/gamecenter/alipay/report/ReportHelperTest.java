/*
 * Checks ReportHelper's report messages by reading the lines ReportManager logs under its TAG
 * through ShadowLog. setUp clears the ReportHelper singleton so each test's init binds it to that
 * test's context. One test pins the exact query string of each report method. The other checks
 * that no bid522 line is logged for an app whose package name is skipped.
 */
package com.xiaomi.gamecenter.alipay.report;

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
public class ReportHelperTest {

    @Before
    public void setUp() throws Exception {
        Field instance = ReportHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Without this reset, a helper built by an earlier test would keep that test's context and
        // package name.
        instance.set(null, null);
    }

    @Test
    public void reportsLandInReportLog() {
        Application app = RuntimeEnvironment.getApplication();
        ReportHelper.init(app, "2882303761517");
        ReportHelper helper = ReportHelper.getInstance();
        // reportCount supplies its own index, checked below as 32 lowercase hex characters.
        helper.reportCount(3010);
        helper.reportIndexedCount("order-1", 3011);
        helper.reportTyped("order-2", ReportType.PAY, 3012);
        helper.reportBid522();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ReportManager.TAG);
        // Four report calls give four log lines, in call order.
        assertEquals(4, logs.size());
        String own = "pkg=" + app.getPackageName() + "&appid=2882303761517";
        // All lines share the pkg and appid prefix, and client, cpChannel and ver are empty in
        // this environment. A type field appears only for reportTyped, between cpChannel and ver.
        assertTrue(logs.get(0).msg.matches("xmsdk " + own + "&num=3010&client=&cpChannel=&ver=&index=[0-9a-f]{32}"));
        assertEquals("xmsdk " + own + "&num=3011&client=&cpChannel=&ver=&index=order-1", logs.get(1).msg);
        assertEquals("xmsdk " + own + "&num=3012&client=&cpChannel=&type=PAY&ver=&index=order-2", logs.get(2).msg);
        assertEquals("bid522 " + own + "&channelId=&ver=&from=", logs.get(3).msg);
    }

    @Test
    public void skippedPackageSendsNoBid522() {
        // the skipped packages' names are hidden: "" stands for them
        ReportHelper.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "";
            }
        }, "2882303761517");
        ReportHelper.getInstance().reportBid522();
        // No line at all is logged under the tag.
        assertTrue(ShadowLog.getLogsForTag(ReportManager.TAG).isEmpty());
    }
}
