/*
 * Checks that AnalyticsHelper.track sends an action to the analytics core from a background pool
 * and drops a call with an empty key, a null action, or one made while limit_ad_tracking is 1. Of
 * the four calls, only the one with n=3 must arrive, as the single event.
 */
package com.miui.zeus.utils.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.miui.analytics.AnalyticsService;
import com.miui.zeus.report.EventReporterTest;
import com.miui.zeus.utils.AppContext;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.internal.SdkManagerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {
    @After
    public void forget() throws Exception {
        SdkManagerTest.freshStart();
    }

    @Test
    public void tracksOnThePoolUnlessRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AnalyticsService core = EventReporterTest.connectedAnalytics(app);
        // The helper's static Analytics instance is set directly, so track uses the freshly
        // connected SDK.
        AnalyticsHelper.sAnalytics = Analytics.getInstance(app);

        AnalyticsHelper.track("", Actions.newCustomAction().addParam("n", 1));
        AnalyticsHelper.track("key", null);
        // Ad-tracking limits apply only to the n=2 call and are switched off again before the n=3
        // call.
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 1);
        AnalyticsHelper.track("key", Actions.newCustomAction().addParam("n", 2));
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 0);
        AnalyticsHelper.track("key", Actions.newCustomAction().addParam("n", 3));

        // Waits up to 250 × 20 ms for the first event, then another 200 ms so that any event from
        // a dropped call would also have arrived and be counted.
        for (int i = 0; i < 250 && core.getEvents().isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        List<String> events = core.getEvents();
        assertEquals(1, events.size());
        // From Android 10 on the device is in GUID mode.
        String event = events.get(0);
        assertTrue(event, event.contains("\"key\":\"key\"") && event.contains("\"n\":3") && event.contains("TYPE_GUID"));
    }
}
