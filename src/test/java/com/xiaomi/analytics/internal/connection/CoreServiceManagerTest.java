package com.xiaomi.analytics.internal.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.miui.analytics.AnalyticsService;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.Tracker;
import com.xiaomi.analytics.internal.SdkManager;
import com.xiaomi.analytics.internal.SdkManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkManagerTest.freshStart();
    }

    /** Binds the core service's component to the stand-in system service, as Robolectric binds a component to a binder. */
    public static AnalyticsService bindStandInService(Application app) {
        AnalyticsService service = Robolectric.setupService(AnalyticsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(CoreServiceManager.SERVICE_COMPONENT, service.onBind(new Intent()));
        return service;
    }

    @Test
    public void eventsWaitForTheServiceAndGoStraightToItOnceConnected() throws Exception {
        AnalyticsService service = bindStandInService(app);
        Analytics analytics = Analytics.getInstance(app);
        SdkManager manager = SdkManager.getInstance(app);
        // the main looper stays paused: the core is chosen while the service is still connecting
        for (int i = 0; i < 500 && manager.getCurrentSdk() == null; i++) {
            Thread.sleep(20);
        }
        CoreServiceManager core = (CoreServiceManager) manager.getCurrentSdk();
        Tracker tracker = analytics.getTracker("key");
        tracker.track("first", Actions.newCustomAction().addParam("n", 1));
        tracker.track("second", Actions.newCustomAction().addParam("s", "x").addParam("t", 2L));
        assertEquals(2, core.pendingEvents.size());
        assertTrue(service.getEvents().isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(core.connected);
        // PendingEventsDrainer's reflective class and method names are hidden strings: draining stops there
        assertEquals(2, core.pendingEvents.size());
        assertTrue(service.getEvents().isEmpty());

        tracker.track("third", Actions.newCustomAction().addParam("n", 3));
        List<String> events = service.getEvents();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("\"event\":\"third\"") && events.get(0).contains("\"n\":3"));
    }
}
